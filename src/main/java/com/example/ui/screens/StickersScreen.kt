/*
 * Collects StickersViewModel's uiState and lays out the album: a title, the unlocked count against
 * the total as the state reports them, an error line when one is set, and a lazy list with one
 * card per sticker. Each card switches its icon, its icon tint and its title colour on the
 * sticker's unlocked flag, so locked stickers appear dimmed behind a lock.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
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
import com.example.ui.viewmodel.StickersViewModel

/**
 * The sticker album: every sticker, locked or unlocked, and how many are unlocked.
 */
@Composable
fun StickersScreen(viewModel: StickersViewModel) {
    val p = LocalThemePalette.current
    val state by viewModel.uiState.collectAsState()

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Sticker Album", color = p.cellGivenText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text(
            "${state.unlockedCount} / ${state.totalCount} unlocked",
            color = p.secondary,
            modifier = Modifier.testTag("stickers_count")
        )
        state.errorMessage?.let { Text(it, color = p.cellErrorText) }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id lets Compose keep each card's identity when a sticker's unlocked flag
            // changes or the order shifts. Ids must be unique, because LazyColumn rejects
            // duplicate keys, and the same id also forms the card's test tag.
            items(state.stickers, key = { it.id }) { sticker ->
                PaletteCard(Modifier.testTag("sticker_${sticker.id}")) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Locked stickers still show their title and description; only the icon
                        // and the colours change, and the content description tells screen readers
                        // which state the icon shows.
                        Icon(
                            if (sticker.unlocked) Icons.Filled.Star else Icons.Filled.Lock,
                            contentDescription = if (sticker.unlocked) "Unlocked" else "Locked",
                            tint = if (sticker.unlocked) p.primary else p.cellNoteText
                        )
                        Column(Modifier.fillMaxWidth()) {
                            Text(sticker.title, color = if (sticker.unlocked) p.cellGivenText else p.cellNoteText, fontWeight = FontWeight.SemiBold)
                            Text(sticker.description, color = p.cellNoteText, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
