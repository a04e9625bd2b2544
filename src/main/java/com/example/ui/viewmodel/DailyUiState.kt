package com.example.ui.viewmodel

import com.example.data.model.DailyChallengeEntity

/**
 * todayChallenge stays null until today's challenge is won; completedChallenges is newest first.
 */
data class DailyUiState(
    val todayDate: String = "",
    val todayChallenge: DailyChallengeEntity? = null,
    val streak: Int = 0,
    val completedChallenges: List<DailyChallengeEntity> = emptyList()
)
