/*
 * Shows a modal dialog that lists four difficulty levels as tappable cards. Each card has a name,
 * a description and a row of stars, and the card equal to currentDifficulty is highlighted.
 * Tapping a card passes the choice to onSelectDifficulty and then calls onDismiss. The caller
 * therefore owns both the current value and whether the dialog is shown, and the dialog keeps no
 * state of its own. Test tags on the dialog and on each card let UI tests find them.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.logic.Difficulty
import com.example.ui.theme.ObsidianBorder
import com.example.ui.theme.ObsidianBorderStrong
import com.example.ui.theme.ObsidianCard
import com.example.ui.theme.ObsidianPrimary
import com.example.ui.theme.ObsidianSurface
import com.example.ui.theme.ObsidianWarning

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DifficultyDialog(
    currentDifficulty: Difficulty,
    onSelectDifficulty: (Difficulty) -> Unit,
    onDismiss: () -> Unit
) {
    // A back press or a tap outside calls onDismiss and makes no selection. Clip comes before
    // background so the fill follows the 20 dp rounded corners, and padding comes last so the
    // content sits inside the border.
    BasicAlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(ObsidianSurface)
            .border(1.dp, ObsidianBorderStrong, RoundedCornerShape(20.dp))
            .padding(20.dp)
            .testTag("difficulty_dialog")
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "Select Difficulty",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = Color.White
            )
            Text(
                text = "Choose your level of challenge",
                style = MaterialTheme.typography.bodyMedium,
                color = Color.Gray
            )
            
            // With spacedBy(12.dp) on the column, this spacer leaves 12 + 4 + 12 = 28 dp between
            // the subtitle and the first card, instead of the 12 dp between other items.
            Spacer(modifier = Modifier.height(4.dp))
            
            // Sets the fixed order of the cards. Only these four values get a card, so if
            // currentDifficulty is any other value, no card is highlighted.
            val difficulties = listOf(
                Difficulty.EASY,
                Difficulty.MEDIUM,
                Difficulty.HARD,
                Difficulty.EXPERT
            )
            
            difficulties.forEach { diff ->
                val isSelected = diff == currentDifficulty
                
                // The selected card gets a primary fill at 20% alpha and a primary border, and the
                // others use the card colors. clickable comes before padding so the whole card,
                // padding included, takes taps. The tag lowercases the enum name, so HARD gives
                // difficulty_hard.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isSelected) ObsidianPrimary.copy(alpha = 0.2f) else ObsidianCard)
                        .border(
                            width = 1.dp,
                            color = if (isSelected) ObsidianPrimary else ObsidianBorder,
                            shape = RoundedCornerShape(12.dp)
                        )
                        .clickable {
                            // The selection is reported before dismissal, so the caller already
                            // has the new value when it hides the dialog.
                            onSelectDifficulty(diff)
                            onDismiss()
                        }
                        .padding(14.dp)
                        .testTag("difficulty_${diff.name.lowercase()}"),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text all the width the stars leave free, which keeps
                    // the stars at the right edge even when a description is long.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = diff.displayName,
                            color = Color.White,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 16.sp
                        )
                        Text(
                            text = diff.description,
                            color = Color.Gray,
                            fontSize = 12.sp
                        )
                    }
                    
                    // Difficulty stars
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Draws one star per count, so stars = 3 gives three icons, and zero or a
                        // negative count draws none. contentDescription is null, so screen readers
                        // skip the icons.
                        repeat(diff.stars) {
                            Icon(
                                imageVector = Icons.Default.Star,
                                contentDescription = null,
                                tint = ObsidianWarning,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
