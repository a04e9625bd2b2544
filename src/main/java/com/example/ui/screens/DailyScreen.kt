/*
 * Renders DailyViewModel's uiState as one lazy list: a card for today's challenge, the streak
 * tile, the start button, then one card per completed challenge. A null todayChallenge means today
 * is not won yet; otherwise its time, mistakes and stars are shown. Starting is left to
 * onStartDaily.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.LocalThemePalette
import com.example.ui.viewmodel.DailyViewModel

/**
 * Today's daily challenge and whether it is won, the streak, the start button and the days won.
 */
@Composable
fun DailyScreen(viewModel: DailyViewModel, onStartDaily: () -> Unit) {
    val p = LocalThemePalette.current
    val state by viewModel.uiState.collectAsState()
    // Copied to a local so the null check below smart-casts it for the completed text.
    val today = state.todayChallenge

    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("daily_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            PaletteCard {
                Text("Daily Challenge", color = p.cellGivenText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Text(state.todayDate, color = p.cellNoteText, modifier = Modifier.testTag("daily_date"))
                // Example: 2 mistakes and 3 stars give "Completed in " plus formatSeconds of the
                // time, then " · 2 mistakes · ★★★"; zero stars add nothing, and a negative count
                // would make repeat throw.
                Text(
                    if (today != null) {
                        "Completed in ${formatSeconds(today.timeSpentSeconds)} · ${today.mistakes} mistakes · " + "★".repeat(today.starsAwarded)
                    } else {
                        "Not completed yet"
                    },
                    color = if (today != null) p.secondary else p.cellNoteText,
                    modifier = Modifier.testTag("daily_status")
                )
            }
        }
        // The streak comes straight from uiState; this screen computes nothing.
        item { StatTile("Day streak", "${state.streak}", "daily_streak") }
        item {
            // Shown whether or not today is completed.
            Button(
                onClick = onStartDaily,
                modifier = Modifier.fillMaxWidth().testTag("start_daily_button"),
                colors = ButtonDefaults.buttonColors(containerColor = p.primary, contentColor = p.background)
            ) {
                Text("Start Daily Challenge", fontWeight = FontWeight.Bold)
            }
        }
        // Keys must be unique: two entries with the same dateString make LazyColumn throw.
        items(state.completedChallenges, key = { it.dateString }) { challenge ->
            PaletteCard(Modifier.testTag("daily_history_item")) {
                Text(challenge.dateString, color = p.cellGivenText, fontWeight = FontWeight.SemiBold)
                Text(
                    "${formatSeconds(challenge.timeSpentSeconds)} · ${challenge.mistakes} mistakes · " + "★".repeat(challenge.starsAwarded),
                    color = p.cellNoteText, style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
