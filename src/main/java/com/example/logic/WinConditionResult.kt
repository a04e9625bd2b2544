package com.example.logic

/**
 * Outcome of checking a board for completion, rule conflicts, and a win.
 */
data class WinConditionResult(
    val isWon: Boolean,
    val isComplete: Boolean,
    val hasConflicts: Boolean,
    val emptyCellsCount: Int,
    val message: String
)
