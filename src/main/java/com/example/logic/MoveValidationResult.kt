/*
 * Outcome of a move check: rule validity, solution match, and optional conflicts.
 */
package com.example.logic

data class MoveValidationResult(
        val isValid: Boolean,
        val isCorrectAgainstSolution: Boolean,
        val conflictReason: String? = null,
        val conflictingCoordinates: List<Pair<Int, Int>> = emptyList()
)
