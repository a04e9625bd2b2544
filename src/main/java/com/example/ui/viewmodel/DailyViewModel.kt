/*
 * Turns the repository's stream of daily challenge records into DailyUiState, recomputing
 * everything on each emission and sharing the result as a StateFlow for the Daily screen.
 */
package com.example.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.DateStringDescendingComparator
import com.example.data.repository.SudokuRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Today's daily challenge, the streak and the days already won, from the repository's daily
 * challenge records.
 */
class DailyViewModel(private val repository: SudokuRepository) : ViewModel() {

    val uiState: StateFlow<DailyUiState> = repository.getAllDailyChallenges()
        .map { challenges ->
            val today = repository.getTodayDateString()
            val completed = challenges.filter { it.completed }
            DailyUiState(
                todayDate = today,
                todayChallenge = completed.find { it.dateString == today },
                streak = repository.calculateStreak(challenges),
                completedChallenges = completed.sortedWith(DateStringDescendingComparator())
            )
        }
        .catch { e ->
            Log.w("DailyViewModel", "Error observing daily challenges", e)
            // Once catch emits this fallback the flow ends, so no more records arrive until
            // collection restarts; WhileSubscribed allows that after all collectors have been gone
            // for five seconds.
            emit(DailyUiState(todayDate = repository.getTodayDateString(), streak = repository.getOverallStreak()))
        }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            DailyUiState(todayDate = repository.getTodayDateString(), streak = repository.getOverallStreak())
        )
}
