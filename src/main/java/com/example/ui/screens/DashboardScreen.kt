/*
 * Shows DashboardViewModel's uiState as totals tiles, a row of filter chips and the solved puzzles
 * that pass the chosen filter. A chip tap sends its string to setFilter, and the chip whose string
 * equals selectedFilter shows as selected; the view model does the filtering and this screen only
 * renders filteredSolvedPuzzles. An empty result adds a card with a button to onNavigateToPlay.
 */
package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.logic.Difficulty
import com.example.ui.theme.LocalThemePalette
import com.example.ui.viewmodel.DashboardViewModel
import java.util.Locale

/**
 * The player's totals, the history filters that setFilter takes, and the filtered solved puzzles.
 */
@Composable
fun DashboardScreen(viewModel: DashboardViewModel, onNavigateToPlay: () -> Unit) {
    val p = LocalThemePalette.current
    val state by viewModel.uiState.collectAsState()
    // ALL first, then every Difficulty name in declared order, then FLAWLESS; with entries A and B
    // the list is ALL, A, B, FLAWLESS. These strings are what setFilter receives and what
    // selectedFilter is compared to.
    val filters = listOf("ALL") + Difficulty.entries.map { it.name } + "FLAWLESS"

    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("dashboard_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Weight 1 on each tile splits the row into equal thirds.
                StatTile("Solved", "${state.totalSolved}", "stat_solved", Modifier.weight(1f))
                StatTile("Played", "${state.totalPlayed}", "stat_played", Modifier.weight(1f))
                // Rounds to a whole percent with a fixed US locale, so 66.7 shows as 67%.
                StatTile("Win rate", String.format(Locale.US, "%.0f%%", state.winRatePercent), "stat_win_rate", Modifier.weight(1f))
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StatTile("Best time", state.bestTimeFormatted, "stat_best_time", Modifier.weight(1f))
                StatTile("Flawless", "${state.flawlessCount}", "stat_flawless", Modifier.weight(1f))
                StatTile("Streak", "${state.currentStreak}", "stat_streak", Modifier.weight(1f))
            }
        }
        item { StatTile("Total score", "${state.totalScore}", "stat_score") }
        item {
            // Scrolls sideways because the chip count grows with Difficulty's entries.
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Label and tag derive from the string: FLAWLESS shows as Flawless and is tagged
                // filter_flawless.
                filters.forEach { filter ->
                    FilterChip(
                        selected = state.selectedFilter == filter,
                        onClick = { viewModel.setFilter(filter) },
                        label = { Text(filter.lowercase().replaceFirstChar(Char::uppercase)) },
                        modifier = Modifier.testTag("filter_${filter.lowercase()}")
                    )
                }
            }
        }
        // The empty card stands in for the list; items below then adds nothing.
        if (state.filteredSolvedPuzzles.isEmpty()) {
            item {
                PaletteCard {
                    Text("No solved puzzles here yet", color = p.cellNoteText, modifier = Modifier.testTag("history_empty"))
                    Button(onClick = onNavigateToPlay, modifier = Modifier.testTag("dashboard_play_button")) { Text("Play") }
                }
            }
        }
        // Keys must be unique, so two puzzles with the same id make LazyColumn throw.
        items(state.filteredSolvedPuzzles, key = { it.id }) { puzzle ->
            PaletteCard(Modifier.testTag("history_item")) {
                // The stored difficulty string is turned back into a Difficulty for its display
                // name; daily games get a suffix.
                Text(
                    Difficulty.fromName(puzzle.difficulty).displayName + if (puzzle.isDaily) " · Daily" else "",
                    color = p.cellGivenText, fontWeight = FontWeight.SemiBold
                )
                Text(
                    "${formatSeconds(puzzle.timeSpentSeconds)} · ${puzzle.mistakes} mistakes · +${puzzle.scoreEarned}",
                    color = p.cellNoteText, style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
