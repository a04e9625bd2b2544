/*
 * Holds the small pieces the screens share: a themed card container, a labelled figure tile built
 * on that card, and the mm:ss clock format.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.LocalThemePalette
import java.util.Locale

/**
 * A rounded card in the palette's card colour, the block the screens are built from.
 */
@Composable
fun PaletteCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val p = LocalThemePalette.current
    // Modifier order matters here: clipping before the background keeps the fill inside the
    // rounded corners, the border uses the same shape, and padding comes last so content sits 14
    // dp inside the outline. The caller's modifier goes first, so its weight or size applies to
    // the whole card.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(p.card)
            .border(1.dp, p.border, RoundedCornerShape(14.dp))
            .padding(14.dp),
        content = content
    )
}

/** A figure with its label; the tag sits on the value so tests read the figure itself. */
@Composable
fun StatTile(label: String, value: String, tag: String, modifier: Modifier = Modifier) {
    val p = LocalThemePalette.current
    PaletteCard(modifier) {
        Text(value, color = p.primaryLight, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.testTag(tag))
        Text(label, color = p.cellNoteText, style = MaterialTheme.typography.bodySmall)
    }
}

/** Seconds as mm:ss, the form the rest of the app shows times in. */
fun formatSeconds(seconds: Long): String = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
