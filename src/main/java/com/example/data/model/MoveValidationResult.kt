/*
 * Reports whether a move obeys the rules and matches the solution, with any conflicting cells and
 * a reason.
 */
package com.example.data.model

data class MoveValidationResult(
    val isValidRule: Boolean,
    val isCorrectSolution: Boolean,
    val conflictingCells: List<Pair<Int, Int>> = emptyList(),
    val conflictReason: String? = null
)
