package com.example.logic

import kotlin.random.Random

/**
 * Algorithmic solver, validator, and generator for standard 9x9 Sudoku puzzles.
 */
object SudokuEngine {

    const val GRID_SIZE = 9
    const val BOX_SIZE = 3

    /**
     * Generates a Sudoku puzzle of a given difficulty level using a seeded random generator.
     * Ensures the resulting puzzle has exactly one unique solution.
     */
    fun generatePuzzle(difficulty: Difficulty, seed: Long = System.currentTimeMillis()): GeneratedPuzzle {
        // The same seed always gives the same solution and the same puzzle, because every shuffle
        // below draws from this generator.
        val random = Random(seed)
        
        // 1. Generate a fully completed, random valid 9x9 Sudoku board
        val solution = generateCompletedBoard(random)
        
        // 2. Clone it to build the puzzle board
        val puzzleBoard = Array(GRID_SIZE) { solution[it].clone() }
        
        // 3. Remove cells to achieve target clue count while checking for unique solutions
        val targetClues = difficulty.clues.coerceIn(17, 60)
        // For example, 30 clues gives 81 - 30 = 51 removals. The clamp keeps this between 21 and
        // 64.
        val targetRemovals = (GRID_SIZE * GRID_SIZE) - targetClues
        
        val cells = mutableListOf<Pair<Int, Int>>()
        for (r in 0 until GRID_SIZE) {
            for (c in 0 until GRID_SIZE) {
                cells.add(Pair(r, c))
            }
        }
        cells.shuffle(random)
        
        var removed = 0
        // Each cell is tried only once. If removing it would allow more than one solution, it is
        // restored, so the puzzle can end up with more clues than targetClues.
        for ((r, c) in cells) {
            if (removed >= targetRemovals) break
            
            val temp = puzzleBoard[r][c]
            puzzleBoard[r][c] = 0
            
            // Copy the puzzle board to verify unique solution
            val temporaryBoard = Array(GRID_SIZE) { puzzleBoard[it].clone() }
            // A limit of 2 is enough to tell whether the solution is unique. The board is copied
            // first because the search writes trial digits into it.
            val solutionCount = countSolutions(temporaryBoard, 2)
            
            if (solutionCount == 1) {
                // Keep cell removed
                removed++
            } else {
                // Restore cell
                puzzleBoard[r][c] = temp
            }
        }
        
        return GeneratedPuzzle(
            initialBoard = puzzleBoard,
            solution = solution,
            difficulty = difficulty
        )
    }

    /**
     * Generates a completely valid, filled 9x9 Sudoku board using a randomized backtracking approach.
     */
    fun generateCompletedBoard(random: Random = Random.Default): Array<IntArray> {
        val board = Array(GRID_SIZE) { IntArray(GRID_SIZE) }
        
        // Fill the three 3x3 diagonal boxes first (they are completely independent)
        for (i in 0 until GRID_SIZE step BOX_SIZE) {
            fillDiagonalBox(board, i, i, random)
        }
        
        // Fill the remaining cells via randomized backtracking
        solveBoard(board, random)
        return board
    }

    /**
     * Fills a single 3x3 diagonal subgrid box with randomized numbers 1-9
     */
    private fun fillDiagonalBox(board: Array<IntArray>, startRow: Int, startCol: Int, random: Random) {
        val numbers = (1..9).toList().shuffled(random)
        var idx = 0
        for (r in 0 until BOX_SIZE) {
            for (c in 0 until BOX_SIZE) {
                board[startRow + r][startCol + c] = numbers[idx++]
            }
        }
    }

    /**
     * Solves the supplied Sudoku board in-place via backtracking with randomized order.
     */
    private fun solveBoard(board: Array<IntArray>, random: Random): Boolean {
        var emptyRow = -1
        var emptyCol = -1
        var isFull = true
        
        // Find next empty cell
        outer@ for (r in 0 until GRID_SIZE) {
            for (c in 0 until GRID_SIZE) {
                if (board[r][c] == 0) {
                    emptyRow = r
                    emptyCol = c
                    isFull = false
                    break@outer
                }
            }
        }
        
        if (isFull) return true // Solved
        
        // The shuffled trial order is what makes completed boards vary. The first cell that fits
        // is taken, not a best-candidate choice.
        val numbers = (1..9).toList().shuffled(random)
        for (num in numbers) {
            if (isSafe(board, emptyRow, emptyCol, num)) {
                board[emptyRow][emptyCol] = num
                if (solveBoard(board, random)) {
                    return true
                }
                // Undo the placement before trying the next number, so later isSafe checks never
                // see a failed guess.
                board[emptyRow][emptyCol] = 0
            }
        }
        
        return false // Trigger backtracking
    }

    /**
     * Counts the total number of solutions up to a specified limit via backtracking.
     * Used during generation to verify puzzle uniqueness.
     */
    fun countSolutions(board: Array<IntArray>, limit: Int = 2): Int {
        var emptyRow = -1
        var emptyCol = -1
        var minPossibilities = 10
        var bestCandidates = emptyList<Int>()
        
        // Pick the empty cell with the fewest candidates
        for (r in 0 until GRID_SIZE) {
            for (c in 0 until GRID_SIZE) {
                if (board[r][c] == 0) {
                    val candidates = (1..9).filter { isSafe(board, r, c, it) }
                    if (candidates.size < minPossibilities) {
                        minPossibilities = candidates.size
                        emptyRow = r
                        emptyCol = c
                        bestCandidates = candidates
                    }
                }
            }
        }
        
        // No empty cell remains, so this branch counts as one solution. A cell with no candidates
        // leaves bestCandidates empty, so the loop below never runs and the branch returns 0 as a
        // dead end.
        if (emptyRow == -1) return 1 // Found exactly one complete solution path
        
        var count = 0
        for (num in bestCandidates) {
            board[emptyRow][emptyCol] = num
            // Passing the remaining budget lets deeper calls stop early. With limit 2, once two
            // solutions are found there is no need to search further.
            count += countSolutions(board, limit - count)
            // Clear the cell after each trial so the board is unchanged when this call returns.
            board[emptyRow][emptyCol] = 0
            
            if (count >= limit) break
        }
        
        return count
    }

    /**
     * Checks whether placing a number [num] at ([row], [col]) is strictly safe according to standard sudoku rules.
     */
    fun isSafe(board: Array<IntArray>, row: Int, col: Int, num: Int): Boolean {
        // 1. Row check
        for (c in 0 until GRID_SIZE) {
            // The target cell itself is also scanned. Callers must clear it first, or its own
            // value counts as a conflict.
            if (board[row][c] == num) return false
        }
        // 2. Column check
        for (r in 0 until GRID_SIZE) {
            if (board[r][col] == num) return false
        }
        // 3. Box check
        val boxRow = row - row % BOX_SIZE
        val boxCol = col - col % BOX_SIZE
        for (r in 0 until BOX_SIZE) {
            for (c in 0 until BOX_SIZE) {
                if (board[boxRow + r][boxCol + c] == num) return false
            }
        }
        return true
    }

    /**
     * Complete, structured validation for entering a digit into a specific cell.
     */
    fun validateMove(
        currentBoard: Array<IntArray>,
        solution: Array<IntArray>,
        row: Int,
        col: Int,
        num: Int
    ): MoveValidationResult {
        // The range is checked before any board access. Digits outside 1-9 get no conflict or
        // solution check.
        if (num !in 1..9) {
            return MoveValidationResult(
                isValid = false,
                isCorrectAgainstSolution = false,
                conflictReason = "Digit must be between 1 and 9"
            )
        }
        
        // Find cells in conflict by scanning row, column, and local 3x3 subgrid
        val conflicts = mutableListOf<Pair<Int, Int>>()
        
        // Check Row
        for (c in 0 until GRID_SIZE) {
            // The cell being edited is skipped, so a value already stored there is not reported as
            // a conflict.
            if (c != col && currentBoard[row][c] == num) {
                conflicts.add(Pair(row, c))
            }
        }
        
        // Check Column
        for (r in 0 until GRID_SIZE) {
            if (r != row && currentBoard[r][col] == num) {
                conflicts.add(Pair(r, col))
            }
        }
        
        // Check local 3x3 Box
        val boxRow = row - row % BOX_SIZE
        val boxCol = col - col % BOX_SIZE
        for (r in 0 until BOX_SIZE) {
            for (c in 0 until BOX_SIZE) {
                val absR = boxRow + r
                val absC = boxCol + c
                if (absR != row || absC != col) {
                    if (currentBoard[absR][absC] == num) {
                        // Cells already found by the row or column scan are not added twice.
                        if (!conflicts.contains(Pair(absR, absC))) {
                            conflicts.add(Pair(absR, absC))
                        }
                    }
                }
            }
        }
        
        val isValidBoardState = conflicts.isEmpty()
        val isMatchingSolution = solution[row][col] == num
        
        // A rule conflict takes precedence over a mismatch with the solution in the reported
        // reason.
        val errorMsg = when {
            !isValidBoardState -> "Duplicate $num in row, column, or 3x3 subgrid"
            !isMatchingSolution -> "Does not match the unique solution"
            else -> null
        }
        
        return MoveValidationResult(
            isValid = isValidBoardState,
            isCorrectAgainstSolution = isMatchingSolution,
            conflictReason = errorMsg,
            conflictingCoordinates = conflicts
        )
    }

    /**
     * Win verification.
     * Analyzes the board for completion, rules violations, and solution matches simultaneously.
     */
    fun checkWinCondition(currentBoard: Array<IntArray>, solution: Array<IntArray>): WinConditionResult {
        var emptyCount = 0
        var mismatchesFromSolution = 0
        
        for (r in 0 until GRID_SIZE) {
            for (c in 0 until GRID_SIZE) {
                val v = currentBoard[r][c]
                if (v == 0) {
                    emptyCount++
                } else if (v != solution[r][c]) {
                    mismatchesFromSolution++
                }
            }
        }
        
        // Empty cells take precedence, and hasConflicts is then false even if some filled cells
        // are wrong.
        if (emptyCount > 0) {
            return WinConditionResult(
                isWon = false,
                isComplete = false,
                hasConflicts = false,
                emptyCellsCount = emptyCount,
                message = "$emptyCount cells remain empty"
            )
        }
        
        // If board is filled, verify it follows standard Sudoku rules (no row/col/box conflicts)
        val fulfillsRules = isBoardCompleteAndValid(currentBoard)
        
        // A win needs both the Sudoku rules and an exact match with the solution. A full board
        // that fails either check is reported with hasConflicts true.
        if (fulfillsRules && mismatchesFromSolution <= 0) {
            return WinConditionResult(
                isWon = true,
                isComplete = true,
                hasConflicts = false,
                emptyCellsCount = 0,
                message = "Victory! Sudoku puzzle solved perfectly!"
            )
        } else {
            return WinConditionResult(
                isWon = false,
                isComplete = true,
                hasConflicts = true,
                emptyCellsCount = 0,
                message = "Board is full but contains invalid placements"
            )
        }
    }

    /**
     * Checks if the solution is full and free from violations.
     * Wrapper for the WinConditionResult checker.
     */
    fun isWin(currentBoard: Array<IntArray>, solution: Array<IntArray>): Boolean {
        return checkWinCondition(currentBoard, solution).isWon
    }

    /**
     * Verifies completeness and structural Sudoku rules are perfectly satisfied across all cells.
     */
    fun isBoardCompleteAndValid(board: Array<IntArray>): Boolean {
        for (r in 0 until GRID_SIZE) {
            for (c in 0 until GRID_SIZE) {
                val num = board[r][c]
                if (num !in 1..9) return false
                
                // Verify conflicts locally by treating current cell as empty before checking safety
                board[r][c] = 0
                if (!isSafe(board, r, c, num)) {
                    board[r][c] = num // restore
                    return false
                }
                board[r][c] = num // restore
            }
        }
        return true
    }

    /**
     * Analyzes the empty cells on the board and recommends a random unsolved cell matching the correct value.
     */
    fun findHint(currentBoard: Array<IntArray>, solution: Array<IntArray>): HintResult? {
        val emptyCells = mutableListOf<Pair<Int, Int>>()
        for (r in 0 until GRID_SIZE) {
            for (c in 0 until GRID_SIZE) {
                if (currentBoard[r][c] == 0) {
                    emptyCells.add(Pair(r, c))
                }
            }
        }
        
        if (emptyCells.isEmpty()) return null
        
        // This draws from the default Random, not the puzzle seed, so hints are not reproducible.
        // Only empty cells are offered, and wrong filled cells are ignored.
        val (r, c) = emptyCells.random()
        return HintResult(
            row = r,
            col = c,
            value = solution[r][c]
        )
    }

    /**
     * Computes and returns all allowed candidate digits for an empty cell given current board state.
     */
    fun getCandidates(board: Array<IntArray>, row: Int, col: Int): Set<Int> {
        // A filled cell has no candidates, even if its value breaks the rules.
        if (board[row][col] != 0) return emptySet()
        val candidates = mutableListOf<Int>()
        for (num in 1..9) {
            if (isSafe(board, row, col, num)) {
                candidates.add(num)
            }
        }
        return candidates.toSet()
    }
}
