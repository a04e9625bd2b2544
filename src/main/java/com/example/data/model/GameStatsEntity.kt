/*
 * Per-difficulty tally of games played and won, times, streak and perfect games; every count
 * starts at zero.
 */
package com.example.data.model

data class GameStatsEntity(
    val difficulty: String,
    val gamesPlayed: Int = 0,
    val gamesWon: Int = 0,
    val bestTimeSeconds: Long = 0L,
    val totalTimeSeconds: Long = 0L,
    val winStreak: Int = 0,
    val perfectGames: Int = 0
)
