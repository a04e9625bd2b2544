/*
 * Immutable snapshot of everything the social screen shows: stats, leaderboard, summed totals,
 * current streak, public username and an optional error message.
 */
package com.example.ui.viewmodel

import com.example.data.model.GameStatsEntity

data class SocialUiState(
    val statsList: List<GameStatsEntity> = emptyList(),
    val leaderboard: List<LeaderboardEntry> = emptyList(),
    val totalGamesWon: Int = 0,
    val totalTimeFormatted: String = "00:00",
    val currentStreak: Int = 0,
    val publicUsername: String = "Player",
    val errorMessage: String? = null
)
