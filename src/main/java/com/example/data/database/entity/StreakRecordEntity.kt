/*
 * Room entity that holds streak counts and overall play totals in streak_record.
 */
package com.example.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field has a default, so a no-argument instance is row 1 with zero counts and novice_spark
 * as the featured sticker.
 */
@Entity(tableName = "streak_record")
data class StreakRecordEntity(
    @PrimaryKey val id: Int = 1,
    val currentStreak: Int = 0,
    val maxStreak: Int = 0,
    val lastCompletedDate: String = "",
    val completedDailyDates: String = "",
    val totalGamesWon: Int = 0,
    val totalTimePlayedSeconds: Long = 0,
    val featuredStickerId: String = "novice_spark"
)
