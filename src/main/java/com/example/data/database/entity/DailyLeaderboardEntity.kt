/*
 * Room entity for the daily_leaderboard table: one row per string id, holding a player's elapsed
 * seconds, mistakes and rank for a date.
 */
package com.example.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "daily_leaderboard")
data class DailyLeaderboardEntity(
    @PrimaryKey val id: String,
    val dateIso: String,
    val playerName: String,
    val elapsedSeconds: Long,
    val mistakes: Int,
    val rank: Int,
    val isUser: Boolean = false    // Whether this player is current user
)
