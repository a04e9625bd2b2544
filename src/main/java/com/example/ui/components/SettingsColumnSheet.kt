/*
 * Shows settings as a modal sheet, fed by SocialViewModel's username flow and by the theme and
 * palette composition locals. The username field edits a local draft that is sent only when Save
 * is pressed, while the line above it keeps showing the saved name. Each theme row calls
 * ThemeStateHolder.setTheme, and the radio marks whichever entry equals LocalActiveTheme. Sign out
 * and dismissal are both left to the caller's callbacks.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.LocalActiveTheme
import com.example.ui.theme.AppTheme
import com.example.ui.theme.LocalThemePalette
import com.example.ui.theme.ThemeStateHolder
import com.example.ui.viewmodel.SocialViewModel

/**
 * Settings as a bottom sheet: the public username, the app theme, and sign out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsColumnSheet(socialViewModel: SocialViewModel, onDismiss: () -> Unit, onSignOut: () -> Unit) {
    // Needed by ThemeStateHolder.setTheme in the theme rows.
    val context = LocalContext.current
    val p = LocalThemePalette.current
    val activeTheme = LocalActiveTheme.current
    val username by socialViewModel.usernameState.collectAsState()
    // Remembered without a key, so the draft takes the username only on first composition; a later
    // emission of usernameState does not reset what the field shows while the sheet stays open.
    var draft by remember { mutableStateOf(username) }

    // skipPartiallyExpanded skips the half-open state, so the sheet opens fully expanded.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = p.surface,
        contentColor = p.cellGivenText
    ) {
        // Scrolls so the theme list and the sign-out button stay reachable on short screens.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp)
                .testTag("settings_sheet"),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("Settings", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            // Shows the collected name, not the draft, so a difference between this line and the
            // field means an unsaved edit.
            Text("Public name: $username", color = p.cellNoteText, modifier = Modifier.testTag("public_username"))
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                label = { Text("Public username") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("username_field")
            )
            // Sends the draft exactly as typed to updatePublicUsername.
            Button(
                onClick = { socialViewModel.updatePublicUsername(draft) },
                modifier = Modifier.testTag("save_username_button")
            ) {
                Text("Save name")
            }

            Text("Theme", fontWeight = FontWeight.SemiBold)
            // One row per AppTheme entry in declared order, each tagged with the theme's id.
            AppTheme.entries.forEach { theme ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { ThemeStateHolder.setTheme(context, theme) }
                        .testTag("theme_${theme.id}"),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // onClick is null so the row's clickable handles the tap; the radio only shows
                    // which entry equals activeTheme.
                    RadioButton(selected = theme == activeTheme, onClick = null)
                    // Two swatches preview the theme's primary and accent colors.
                    Box(Modifier.size(18.dp).background(theme.primaryPreviewColor, CircleShape))
                    Box(Modifier.size(18.dp).background(theme.accentPreviewColor, CircleShape))
                    Column {
                        Text(theme.displayName, fontWeight = FontWeight.SemiBold)
                        Text(theme.description, color = p.cellNoteText, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }

            // The sheet does not close itself here; onSignOut decides what happens next.
            OutlinedButton(
                onClick = onSignOut,
                modifier = Modifier.fillMaxWidth().testTag("sign_out_button")
            ) {
                Text("Sign out", color = p.cellErrorText)
            }
        }
    }
}
