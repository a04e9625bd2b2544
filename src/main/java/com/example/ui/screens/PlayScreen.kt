/*
 * Renders a Sudoku game from SudokuViewModel's uiState and sends every tap back to the view model
 * as a method call, so the screen keeps no game state of its own. From top to bottom it shows a
 * header with difficulty, clock and mistakes, then either the grid or a pause cover, a feedback
 * line, an end-of-game card, a row of six tools and a pad of nine digit buttons. The column
 * scrolls, so on short windows the pad can sit below the fold. onBackToHome is called only from
 * the end card's button.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Backspace
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.SudokuGridView
import com.example.ui.theme.LocalThemePalette
import com.example.ui.viewmodel.SudokuViewModel

/**
 * The running game: grid, digit pad with the digits still to place, tools, and the end of the game.
 */
@Composable
fun PlayScreen(viewModel: SudokuViewModel, onBackToHome: () -> Unit) {
    val p = LocalThemePalette.current
    val state by viewModel.uiState.collectAsState()
    // Lost and won both count as over: an over game never shows the pause cover and always shows
    // the end card.
    val isOver = state.isGameOver || state.isGameWon

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(state.difficulty.displayName, color = p.primaryLight, fontWeight = FontWeight.Bold)
            // formatSeconds prints whole minutes and seconds, so 75 seconds reads 01:15.
            Text(formatSeconds(state.timerSeconds), color = p.cellGivenText, modifier = Modifier.testTag("timer"))
            // The limit comes from the state, so the same text reads "Mistakes 0/3" on a hard game
            // and ends in "/5" on an easy one.
            Text("Mistakes ${state.mistakes}/${state.maxMistakes}", color = p.cellErrorText, modifier = Modifier.testTag("mistakes"))
        }

        // While the game is paused, a square box as wide as the column replaces the grid rather
        // than covering it, so the digits are hidden and only the Resume button takes their place.
        if (state.isPaused && !isOver) {
            Box(Modifier.fillMaxWidth().aspectRatio(1f).testTag("paused_overlay"), contentAlignment = Alignment.Center) {
                Button(onClick = viewModel::resumeGame, modifier = Modifier.testTag("resume_button")) { Text("Resume") }
            }
        } else {
            SudokuGridView(
                board = state.board,
                selectedRow = state.selectedRow,
                selectedCol = state.selectedCol,
                onCellClick = viewModel::onCellClick
            )
        }

        state.feedbackMessage?.let {
            Text(it, color = p.secondaryLight, modifier = Modifier.testTag("feedback_message"))
        }

        if (isOver) {
            PaletteCard(Modifier.testTag("game_end_card")) {
                Text(
                    if (state.isGameWon) "Victory!" else "Game Over",
                    color = p.cellGivenText, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge
                )
                // The points line is shown only once lastMatchScore is set; until then the card
                // holds just the title and the button.
                state.lastMatchScore?.let {
                    Text("+${it.totalEarned} points", color = p.secondary, modifier = Modifier.testTag("score_earned"))
                }
                Button(onClick = onBackToHome, modifier = Modifier.testTag("back_home_button")) { Text("Back to Home") }
            }
        }

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            ToolButton(Icons.AutoMirrored.Filled.Undo, "Undo", "undo_button", viewModel::onUndo)
            ToolButton(Icons.Outlined.Backspace, "Erase", "erase_button", viewModel::onErase)
            ToolButton(Icons.Filled.Edit, if (state.isNotesMode) "Notes on" else "Notes", "notes_button", viewModel::onNotesToggle)
            ToolButton(Icons.Filled.Lightbulb, "Hint", "hint_button", viewModel::onHint)
            // Pause and Resume are a single button that calls onTogglePause; only its icon and
            // label follow isPaused, just as the notes label follows isNotesMode.
            ToolButton(
                if (state.isPaused) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                if (state.isPaused) "Resume" else "Pause", "pause_button", viewModel::onTogglePause
            )
            ToolButton(Icons.Filled.Refresh, "Reset", "reset_button", viewModel::resetBoard)
        }

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // The pad always has nine buttons. A digit missing from remainingCounts counts as 0,
            // and a button with 0 left is disabled, so once all nine 5s are on the board the 5
            // button greys out and shows 0.
            for (digit in 1..9) {
                val remaining = state.remainingCounts[digit] ?: 0
                Button(
                    onClick = { viewModel.onNumberInput(digit) },
                    enabled = remaining > 0,
                    modifier = Modifier.weight(1f).padding(horizontal = 2.dp).testTag("number_$digit"),
                    contentPadding = PaddingValues(vertical = 4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = p.surfaceElevated, contentColor = p.cellUserText)
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("$digit", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text("$remaining", fontSize = 10.sp, color = p.cellNoteText)
                    }
                }
            }
        }
    }
}

@Composable
private fun RowScope.ToolButton(icon: ImageVector, label: String, tag: String, onClick: () -> Unit) {
    val p = LocalThemePalette.current
    TextButton(onClick = onClick, modifier = Modifier.weight(1f).testTag(tag), contentPadding = PaddingValues(2.dp)) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, contentDescription = null, tint = p.primary)
            Text(label, color = p.cellNoteText, fontSize = 10.sp)
        }
    }
}
