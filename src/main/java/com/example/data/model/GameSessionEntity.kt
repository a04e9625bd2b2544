/*
 * Snapshot of one game in progress, with board, solution and notes held as strings; lastUpdated
 * defaults to the construction time.
 */
package com.example.data.model

data class GameSessionEntity(
    val id: Int = 1,
    val difficulty: String,
    val timerSeconds: Long,
    val mistakes: Int,
    val isPaused: Boolean,
    val isDaily: Boolean,
    val boardData: String,
    val solutionData: String,
    val notesData: String,
    val lastUpdated: Long = System.currentTimeMillis()
)
