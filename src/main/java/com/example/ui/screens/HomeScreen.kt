/*
 * Collects two flows, SudokuViewModel's for the current difficulty and SocialViewModel's for the
 * public name, and lays out a scrolling column of a welcome line, the New Game button and four
 * link cards. New Game only raises a local flag; the dialog it shows hands the chosen difficulty
 * to onStartMatch. Every other action is a callback, so navigation happens in the caller.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.logic.Difficulty
import com.example.ui.components.DifficultyDialog
import com.example.ui.theme.LocalThemePalette
import com.example.ui.viewmodel.SocialViewModel
import com.example.ui.viewmodel.SudokuViewModel

/**
 * Home: a new game through the difficulty dialog, and the ways to the other parts of the app.
 */
@Composable
fun HomeScreen(
    viewModel: SudokuViewModel,
    socialViewModel: SocialViewModel,
    onStartMatch: (Difficulty) -> Unit,
    onNavigateToRank: () -> Unit,
    onNavigateToDashboard: () -> Unit,
    onNavigateToDaily: () -> Unit,
    onOpenStickers: () -> Unit
) {
    val p = LocalThemePalette.current
    val uiState by viewModel.uiState.collectAsState()
    val socialState by socialViewModel.uiState.collectAsState()
    // Held with remember, so it lasts across recomposition but is lost when the activity is
    // recreated.
    var showDifficultyDialog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Uses uiState.publicUsername, a different flow from the usernameState the settings sheet
        // reads.
        Text(
            text = "Welcome, ${socialState.publicUsername}",
            color = p.cellGivenText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.testTag("home_welcome")
        )
        Button(
            onClick = { showDifficultyDialog = true },
            modifier = Modifier.fillMaxWidth().testTag("new_game_button"),
            colors = ButtonDefaults.buttonColors(containerColor = p.primary, contentColor = p.background)
        ) {
            Text("New Game", fontWeight = FontWeight.Bold)
        }
        // Each link passes its callback straight through; the tag is how tests find it.
        HomeLink("Daily Challenge", "Today's seeded puzzle and your streak", "home_daily", onNavigateToDaily)
        HomeLink("Leaderboard", "See where you rank", "home_leaderboard", onNavigateToRank)
        HomeLink("Dashboard", "Your totals and solved puzzles", "home_dashboard", onNavigateToDashboard)
        HomeLink("Sticker Album", "Stickers you have unlocked", "home_stickers", onOpenStickers)
    }

    // Shown while the flag is true, with uiState.difficulty passed as the current one.
    if (showDifficultyDialog) {
        // The flag is cleared only by onDismiss; picking a difficulty calls onStartMatch without
        // touching it.
        DifficultyDialog(
            currentDifficulty = uiState.difficulty,
            onSelectDifficulty = onStartMatch,
            onDismiss = { showDifficultyDialog = false }
        )
    }
}

/**
 * A card whose whole area is the tap target, tagged for tests, with a title over a smaller
 * subtitle.
 */
@Composable
private fun HomeLink(title: String, subtitle: String, tag: String, onClick: () -> Unit) {
    val p = LocalThemePalette.current
    PaletteCard(Modifier.clickable(onClick = onClick).testTag(tag)) {
        Text(title, color = p.cellGivenText, fontWeight = FontWeight.SemiBold)
        Text(subtitle, color = p.cellNoteText, style = MaterialTheme.typography.bodySmall)
    }
}
