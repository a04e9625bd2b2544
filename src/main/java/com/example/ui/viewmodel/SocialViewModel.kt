/*
 * Merges the repository's stats and leaderboard flows with a locally held username into one
 * SocialUiState stream that recomputes the totals whenever any of the three emits. A failure in
 * any source is turned into a state carrying only the username and the error. Renaming updates the
 * local flow first, then saves the name in the background.
 */
package com.example.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.SudokuRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SocialViewModel(private val repository: SudokuRepository) : ViewModel() {
    /**
     * Seeded from the repository once, at construction; after that only updatePublicUsername
     * changes it.
     */
    private val _usernameState = MutableStateFlow(repository.getPublicUsername())
    val usernameState = _usernameState.asStateFlow()

    val uiState: StateFlow<SocialUiState> = combine(
        repository.getAllStats(),
        repository.observeLeaderboard(),
        _usernameState
    ) { stats, leaderboard, username ->
        val totalWins = stats.sumOf { it.gamesWon }
        // The play time is split into whole hours and leftover minutes by integer division, e.g.
        // 3725 seconds gives 1 hour and 125/60 = 2 minutes, so "1h 2m".
        val totalSeconds = stats.sumOf { it.totalTimeSeconds }
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        // Show hours and minutes once at least an hour was played, otherwise minutes and seconds
        val timeFormatted = if (hours > 0) {
            "${hours}h ${minutes}m"
        } else {
            // With under an hour, seconds are kept instead, e.g. 125 seconds gives "2m 5s".
            val secs = totalSeconds % 60
            "${minutes}m ${secs}s"
        }
        // The streak is read with a direct call rather than observed, so it only refreshes when
        // stats, leaderboard or username emit.
        SocialUiState(
            statsList = stats,
            leaderboard = leaderboard,
            totalGamesWon = totalWins,
            totalTimeFormatted = timeFormatted,
            currentStreak = repository.getOverallStreak(),
            publicUsername = username
        )
    }.catch { error ->
        Log.w("SocialViewModel", "Error observing realtime leaderboard or stats", error)
        // The fallback state keeps empty lists, zero wins and zero streak, showing just the stored
        // username and the error text.
        emit(SocialUiState(
            publicUsername = repository.getPublicUsername(),
            errorMessage = error.localizedMessage
        ))
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = SocialUiState(
            publicUsername = repository.getPublicUsername(),
            currentStreak = repository.getOverallStreak()
        )
    )

    fun updatePublicUsername(newUsername: String) {
        val cleanName = newUsername.trim()
        if (cleanName.isEmpty()) return
        // Setting the flow before saving makes the new name appear at once; if saving throws, the
        // error is only logged and the shown name stays.
        _usernameState.value = cleanName
        viewModelScope.launch {
            try {
                repository.setPublicUsername(cleanName)
            } catch (e: Exception) {
                Log.w("SocialViewModel", "Failed to update public username", e)
            }
        }
    }
}
