/*
 * Merges the repository's stats, solved puzzles and score flows with a user-chosen filter into one
 * DashboardUiState stream. combine recomputes the whole state whenever any of the four sources
 * emits, and setFilter triggers a recompute by changing the filter flow. stateIn keeps the
 * upstream collected for five seconds after the last subscriber leaves, and its first value is
 * seeded with the current score and streak.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.SudokuRepository
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class DashboardViewModel(
    private val repository: SudokuRepository
) : ViewModel() {

    /**
     * Starts at ALL, so the first computed state lists every solved puzzle.
     */
    private val _selectedFilter = MutableStateFlow("ALL")
    val selectedFilter = _selectedFilter.asStateFlow()

    val uiState: StateFlow<DashboardUiState> = combine(
        repository.getAllStats(),
        repository.getAllSolvedPuzzles(),
        repository.userTotalScoreFlow,
        _selectedFilter
    ) { stats, solvedPuzzles, _, filter ->
        val playedFromStats = stats.sumOf { it.gamesPlayed }
        // Stats and the saved puzzle list can disagree, so the larger count wins; for example, 3
        // wins in stats and 5 saved puzzles gives 5.
        val totalSolved = maxOf(stats.sumOf { it.gamesWon }, solvedPuzzles.size)
        // Played is never below solved, so a record with wins but no counted plays still gives a
        // rate of at most 100.
        val totalPlayed = maxOf(playedFromStats, totalSolved)
        val flawless = maxOf(stats.sumOf { it.perfectGames }, solvedPuzzles.count { it.mistakes == 0 })

        val winRate = when {
            // Example: 5 solved out of 8 played gives 62.5.
            totalPlayed > 0 -> (totalSolved.toFloat() / totalPlayed.toFloat() * 100f).coerceAtMost(100f)
            totalSolved > 0 -> 100f
            else -> 0f
        }
        
        // The fastest saved solve wins; stats best times are used only when no puzzle is saved,
        // skipping non-positive values, and 0 means none.
        val overallBestTimeSec = solvedPuzzles.minOfOrNull { it.timeSpentSeconds }
            ?: stats.filter { it.bestTimeSeconds > 0 }.minOfOrNull { it.bestTimeSeconds }
            ?: 0L
        
        // Example: 125 seconds gives 2 and 5, shown as 02:05; a zero time falls through to
        // "--:--".
        val bestTimeFormatted = if (overallBestTimeSec > 0) {
            val m = overallBestTimeSec / 60
            val s = overallBestTimeSec % 60
            String.format(Locale.US, "%02d:%02d", m, s)
        } else {
            "--:--"
        }

        // Filter puzzles
        val filtered = when (filter.uppercase(Locale.US)) {
            "ALL" -> solvedPuzzles
            "DAILY" -> solvedPuzzles.filter { it.isDaily }
            "FLAWLESS" -> solvedPuzzles.filter { it.mistakes == 0 }
            else -> solvedPuzzles.filter { it.difficulty.equals(filter, ignoreCase = true) }
        }

        // The streak and the total score are read directly, so they refresh only when a combined
        // source emits. The score flow only follows this repository's own addScore, and games are
        // scored through another repository instance.
        DashboardUiState(
            totalSolved = totalSolved,
            totalPlayed = totalPlayed,
            totalScore = repository.getUserTotalScore(),
            winRatePercent = winRate,
            bestTimeFormatted = bestTimeFormatted,
            currentStreak = repository.getOverallStreak(),
            flawlessCount = flawless,
            statsList = stats,
            allSolvedPuzzles = solvedPuzzles,
            filteredSolvedPuzzles = filtered,
            selectedFilter = filter
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = DashboardUiState(
            totalScore = repository.getUserTotalScore(),
            currentStreak = repository.getOverallStreak()
        )
    )

    /**
     * Accepts any string; values other than ALL, DAILY or FLAWLESS are compared with difficulty
     * ignoring case, so an unmatched value gives an empty filtered list.
     */
    fun setFilter(filter: String) {
        _selectedFilter.value = filter
    }

}
