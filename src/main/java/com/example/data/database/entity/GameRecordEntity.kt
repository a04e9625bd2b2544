/*
 * Room entity that stores one game as a row of active_games, with its boards as strings plus
 * timer, pause, mistake, hint and completion state.
 */
package com.example.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id defaults to 1, so every row built without an explicit id shares one primary key.
 */
@Entity(tableName = "active_games")
data class GameRecordEntity(
    @PrimaryKey val id: Int = 1,
    val difficulty: String,
    val isDaily: Boolean,
    val dailyDate: String,
    val initialBoard: String,
    val currentBoard: String,
    val solutionBoard: String,
    val notesBoard: String,
    val elapsedSeconds: Long,
    val isPaused: Boolean,
    val mistakes: Int,
    val hintsUsed: Int,
    val isCompleted: Boolean,
    val timestamp: Long = System.currentTimeMillis()
)
