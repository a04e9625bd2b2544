/*
 * Records one finished puzzle's time, mistakes and score; solvedAt defaults to the construction
 * time in milliseconds.
 */
package com.example.data.model

data class SolvedPuzzleEntity(
    val id: Long = 0,
    val difficulty: String,
    val timeSpentSeconds: Long,
    val mistakes: Int,
    val scoreEarned: Int,
    val isDaily: Boolean,
    val solvedAt: Long = System.currentTimeMillis()
)
