/*
 * Shows the social screen as one lazy list: it collects SocialViewModel's uiState as Compose
 * state, puts the three social totals in a row at the top, adds an error line when one is set, and
 * then shows one card per leaderboard entry in the order the state lists them. The player's own
 * entry gets its own test tag, colour and "(You)" suffix, so tests and players can find it among
 * the others.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.LocalThemePalette
import com.example.ui.viewmodel.SocialViewModel

/**
 * The ranked board with the player's own entry marked, under the player's social totals.
 */
@Composable
fun LeaderboardScreen(socialViewModel: SocialViewModel) {
    val p = LocalThemePalette.current
    val state by socialViewModel.uiState.collectAsState()

    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("leaderboard_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Equal weights split the row into three tiles of the same width, whatever the
                // length of each figure.
                StatTile("Wins", "${state.totalGamesWon}", "social_wins", Modifier.weight(1f))
                StatTile("Time played", state.totalTimeFormatted, "social_time", Modifier.weight(1f))
                StatTile("Streak", "${state.currentStreak}", "social_streak", Modifier.weight(1f))
            }
        }
        // The error line is a list item of its own, so it only takes a slot while errorMessage is
        // non-null, and it then sits between the totals and the entries.
        state.errorMessage?.let { item { Text(it, color = p.cellErrorText) } }
        // The number shown comes from entry.rank, not from the item's position, so both the list
        // order and the ranks are taken as given from the state.
        items(state.leaderboard) { entry ->
            PaletteCard(Modifier.testTag(if (entry.isCurrentUser) "leaderboard_me" else "leaderboard_entry")) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // Weights 0.15, 0.55 and 0.3 add up to 1: in a 328 dp wide row that is about
                    // 49 dp for the rank, 180 dp for name and title, and 98 dp for score and best
                    // time.
                    Text("#${entry.rank}", color = p.secondary, fontWeight = FontWeight.Bold, modifier = Modifier.weight(0.15f))
                    Column(Modifier.weight(0.55f)) {
                        // The player's own row shows the public name as just set.
                        Text(
                            if (entry.isCurrentUser) "${state.publicUsername} (You)" else entry.name,
                            color = if (entry.isCurrentUser) p.primaryLight else p.cellGivenText,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(entry.title, color = p.cellNoteText, style = MaterialTheme.typography.bodySmall)
                    }
                    Column(Modifier.weight(0.3f), horizontalAlignment = Alignment.End) {
                        Text("${entry.score}", color = p.cellGivenText, fontWeight = FontWeight.Bold)
                        Text(entry.bestTime, color = p.cellNoteText, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
