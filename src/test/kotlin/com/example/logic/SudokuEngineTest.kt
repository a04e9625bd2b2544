/*
 * Checks SudokuEngine on one MEDIUM puzzle generated from seed 42: the puzzle's uniqueness and
 * clue count, move validation, the win check and hints. The tests work on row-by-row copies, so
 * the shared puzzle keeps its generated arrays.
 */
package com.example.logic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SudokuEngineTest {
    private val puzzle = SudokuEngine.generatePuzzle(Difficulty.MEDIUM, seed = 42L)
    private fun copy(board: Array<IntArray>) = Array(9) { board[it].clone() }

    @Test fun aGeneratedPuzzleHasOneSolutionEnoughCluesAndDependsOnlyOnItsSeed() {
        val board = puzzle.initialBoard
        assertEquals(1, SudokuEngine.countSolutions(copy(board)))
        assertTrue(board.sumOf { row -> row.count { it != 0 } } >= Difficulty.MEDIUM.clues)
        assertTrue(SudokuEngine.isBoardCompleteAndValid(copy(puzzle.solution)))
        for (r in 0..8) for (c in 0..8) if (board[r][c] != 0) assertEquals(puzzle.solution[r][c], board[r][c])
        assertEquals(puzzle, SudokuEngine.generatePuzzle(Difficulty.MEDIUM, seed = 42L))
    }

    @Test fun validationReportsConflictsAWrongDigitAndADigitOutOfRange() {
        val board = copy(puzzle.initialBoard)
        // Takes the first empty cell in row-major order. Index i maps to row i / 9 and column i %
        // 9, so index 10 is row 1, column 1.
        val (r, c) = (0..80).map { it / 9 to it % 9 }.first { (r, c) -> board[r][c] == 0 }
        val right = SudokuEngine.validateMove(board, puzzle.solution, r, c, puzzle.solution[r][c])
        assertTrue(right.isValid && right.isCorrectAgainstSolution)
        assertNull(right.conflictReason)

        // A digit already given in the same row always clashes, and the clashing cell must be
        // among the reported coordinates.
        val clash = board[r].first { it != 0 }
        val conflict = SudokuEngine.validateMove(board, puzzle.solution, r, c, clash)
        assertFalse(conflict.isValid)
        assertFalse(conflict.isCorrectAgainstSolution)
        assertTrue((r to board[r].indexOf(clash)) in conflict.conflictingCoordinates)

        // A candidate that breaks no rule but is not the solution digit is a legal move that is
        // still wrong. When the solution digit is the only candidate, this check is skipped.
        val wrong = SudokuEngine.getCandidates(board, r, c).firstOrNull { it != puzzle.solution[r][c] }
        if (wrong != null) {
            val result = SudokuEngine.validateMove(board, puzzle.solution, r, c, wrong)
            assertTrue(result.isValid)
            assertEquals("Does not match the unique solution", result.conflictReason)
        }
        assertFalse(SudokuEngine.validateMove(board, puzzle.solution, r, c, 10).isValid)
    }

    @Test fun theWinCheckNeedsAFullBoardThatMatchesTheSolution() {
        val open = SudokuEngine.checkWinCondition(puzzle.initialBoard, puzzle.solution)
        assertFalse(open.isWon)
        assertEquals(open.emptyCellsCount, puzzle.initialBoard.sumOf { row -> row.count { it == 0 } })

        assertTrue(SudokuEngine.isWin(copy(puzzle.solution), puzzle.solution))

        // Swapping two solved cells of row 0 keeps the board full and the row valid. However, each
        // of columns 0 and 1 now holds a digit twice, so there are conflicts and no win.
        val swapped = copy(puzzle.solution)
        val first = swapped[0][0]
        swapped[0][0] = swapped[0][1]
        swapped[0][1] = first
        val result = SudokuEngine.checkWinCondition(swapped, puzzle.solution)
        assertTrue(result.isComplete && result.hasConflicts && !result.isWon)
    }

    @Test fun aHintNamesAnEmptyCellWithItsSolutionDigit() {
        val hint = SudokuEngine.findHint(puzzle.initialBoard, puzzle.solution)!!
        assertEquals(0, puzzle.initialBoard[hint.row][hint.col])
        assertEquals(puzzle.solution[hint.row][hint.col], hint.value)
        assertNull(SudokuEngine.findHint(puzzle.solution, puzzle.solution))
    }
}
