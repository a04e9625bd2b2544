/*
 * Holds one Sudoku game's state as an immutable value, defaulting to an empty board, an all-zero
 * solution, easy difficulty and five allowed mistakes.
 */
package com.example.ui.viewmodel

import com.example.logic.Difficulty
import com.example.logic.ScoreResult
import com.example.logic.SudokuEngine.GRID_SIZE
import com.example.ui.model.Cell

/**
 * Because solution is an Array, the generated equals compares it by reference; remainingCounts
 * starts at 9 for each digit 1 to 9.
 */
data class SudokuUiState(
    val board: List<List<Cell>> = createEmptyBoard(),
    val solution: Array<IntArray> = Array(GRID_SIZE) { IntArray(GRID_SIZE) { 0 } },
    val selectedRow: Int? = null,
    val selectedCol: Int? = null,
    val difficulty: Difficulty = Difficulty.EASY,
    val isDaily: Boolean = false,
    val timerSeconds: Long = 0L,
    val isPaused: Boolean = false,
    val mistakes: Int = 0,
    val maxMistakes: Int = 5,
    val isGameOver: Boolean = false,
    val isGameWon: Boolean = false,
    val isNotesMode: Boolean = false,
    val remainingCounts: Map<Int, Int> = (1..9).associateWith { 9 },
    val feedbackMessage: String? = null,
    val lastMatchScore: ScoreResult? = null,
    val totalScore: Int = 0,
)
