/*
 * Wraps app content in a Material 3 dark theme whose colors follow the theme held in
 * ThemeStateHolder. On each composition the active theme is resolved to a palette and mapped onto
 * a dark color scheme. That palette is also applied to the system bars and exposed, with the theme
 * itself, through composition locals before MaterialTheme renders the content.
 */
package com.example.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
fun ObsidianSudokuTheme(
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Keyed on Unit, so initialization runs once when this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { ThemeStateHolder.initialize(context) }
    // Collecting as state makes a theme change recompose this function and rebuild the palette and
    // scheme.
    val activeTheme by ThemeStateHolder.currentTheme.collectAsState()

    // Resolve active palette according to theme
    val palette = getPaletteForTheme(activeTheme)

    val colorScheme = darkColorScheme(
        primary = palette.primary,
        onPrimary = palette.background,
        primaryContainer = palette.surfaceElevated,
        onPrimaryContainer = palette.primaryLight,

        secondary = palette.secondary,
        onSecondary = palette.background,
        secondaryContainer = palette.surfaceElevated,
        onSecondaryContainer = palette.secondaryLight,

        tertiary = palette.tertiary,

        background = palette.background,
        onBackground = palette.cellGivenText,

        surface = palette.surface,
        onSurface = palette.cellGivenText,
        surfaceVariant = palette.card,
        onSurfaceVariant = palette.cellNoteText,

        error = palette.cellErrorText,
        onError = palette.cellGivenText,

        outline = palette.border
    )

    val view = LocalView.current
    // Skipped in layout previews, so no real window is touched there.
    if (!view.isInEditMode) {
        // Runs after every successful composition, so the bar colors track the palette whenever
        // the theme changes.
        SideEffect {
            val activity = view.context as? Activity
            val window = activity?.window
            if (window != null) {
                window.statusBarColor = palette.background.toArgb()
                window.navigationBarColor = palette.background.toArgb()
                // False requests light icons, which stay readable on the dark background color set
                // above.
                WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
                WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = false
            }
        }
    }

    // Content can read the raw palette, including cell colors that have no slot in the color
    // scheme.
    CompositionLocalProvider(
        LocalActiveTheme provides activeTheme,
        LocalThemePalette provides palette
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content
        )
    }
}
