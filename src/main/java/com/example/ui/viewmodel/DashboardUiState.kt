/*
 * Immutable dashboard snapshot that DashboardViewModel rebuilds on every emission; its defaults
 * describe an empty history, with "--:--" shown when no best time is known.
 */
package com.example.ui.viewmodel

import com.example.data.model.GameStatsEntity
import com.example.data.model.SolvedPuzzleEntity

data class DashboardUiState(
    val totalSolved: Int = 0,
    val totalPlayed: Int = 0,
    val totalScore: Int = 0,
    val winRatePercent: Float = 0f,
    val bestTimeFormatted: String = "--:--",
    val currentStreak: Int = 0,
    val flawlessCount: Int = 0,
    val statsList: List<GameStatsEntity> = emptyList(),
    val allSolvedPuzzles: List<SolvedPuzzleEntity> = emptyList(),
    val filteredSolvedPuzzles: List<SolvedPuzzleEntity> = emptyList(),
    val selectedFilter: String = "ALL"
)
