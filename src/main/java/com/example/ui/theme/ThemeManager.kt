/*
 * Defines five fixed color palettes, exposes the active palette and theme ID through composition
 * locals, and maps each theme value to its palette. A caller picks an AppTheme, turns it into
 * colors with getPaletteForTheme, and provides both values to the UI tree, so composables read
 * colors through LocalThemePalette instead of taking them as parameters. The two locals default to
 * the violet palette and OBSIDIAN_VIOLET, so a tree with no provider still gets a matching pair.
 */
package com.example.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Built-in beautiful color palettes.
 */
val ObsidianVioletPalette = ThemePalette(
    primary               = Color(0xFF8B5CF6),
    primaryLight          = Color(0xFFA78BFA),
    secondary             = Color(0xFF06B6D4),
    secondaryLight        = Color(0xFF22D3EE),
    tertiary              = Color(0xFFEC4899),
    background            = Color(0xFF0B0B0E),
    surface               = Color(0xFF14141A),
    surfaceElevated       = Color(0xFF1C1C24),
    card                  = Color(0xFF181820),
    border                = Color(0xFF2E2E3C),
    borderStrong          = Color(0xFF4C4C64),
    cellSelected          = Color(0xFF2C2448),
    cellRelated           = Color(0xFF181828),
    cellSameNumber        = Color(0xFF222838),
    cellUserText          = Color(0xFF67E8F9)
)

/**
 * Here primary and secondary hold the same value, so elements colored by either look identical
 * under this theme. Like every palette in this file, it leaves the given, error and note text
 * colors unset, so the ThemePalette defaults apply.
 */
val SolarAmberPalette = ThemePalette(
    primary               = Color(0xFFF59E0B), // Amber 500
    primaryLight          = Color(0xFFFBBF24), // Amber 400
    secondary             = Color(0xFFF59E0B),
    secondaryLight        = Color(0xFFFCD34D), // Amber 300
    tertiary              = Color(0xFFFB923C), // Orange accent
    background            = Color(0xFF0F0E0C),
    surface               = Color(0xFF1C1A14),
    surfaceElevated       = Color(0xFF27241C),
    card                  = Color(0xFF211E16),
    border                = Color(0xFF3D3728),
    borderStrong          = Color(0xFF66593D),
    cellSelected          = Color(0xFF3D3012),
    cellRelated           = Color(0xFF211D13),
    cellSameNumber        = Color(0xFF2E2718),
    cellUserText          = Color(0xFFFBBF24)
)

/**
 * cellUserText reuses the primaryLight value, so digits the player enters match the lighter
 * accent.
 */
val CyberEmeraldPalette = ThemePalette(
    primary               = Color(0xFF10B981),
    primaryLight          = Color(0xFF34D399),
    secondary             = Color(0xFF06D6A0),
    secondaryLight        = Color(0xFF6EE7B7),
    tertiary              = Color(0xFF2DD4BF),
    background            = Color(0xFF080E0B),
    surface               = Color(0xFF101B15),
    surfaceElevated       = Color(0xFF16251D),
    card                  = Color(0xFF132019),
    border                = Color(0xFF233B2E),
    borderStrong          = Color(0xFF355E49),
    cellSelected          = Color(0xFF143825),
    cellRelated           = Color(0xFF0E2218),
    cellSameNumber        = Color(0xFF182E22),
    cellUserText          = Color(0xFF34D399)
)

/**
 * cellUserText reuses the secondaryLight value rather than a primary shade.
 */
val CosmicSapphirePalette = ThemePalette(
    primary               = Color(0xFF3B82F6), // Blue 500
    primaryLight          = Color(0xFF60A5FA), // Blue 400
    secondary             = Color(0xFF38BDF8), // Sky 400
    secondaryLight        = Color(0xFF7DD3FC), // Sky 300
    tertiary              = Color(0xFF818CF8), // Indigo 400
    background            = Color(0xFF070B14),
    surface               = Color(0xFF0E1626),
    surfaceElevated       = Color(0xFF142036),
    card                  = Color(0xFF111B2E),
    border                = Color(0xFF203254),
    borderStrong          = Color(0xFF34528A),
    cellSelected          = Color(0xFF172B4D),
    cellRelated           = Color(0xFF0E1C33),
    cellSameNumber        = Color(0xFF162642),
    cellUserText          = Color(0xFF7DD3FC)
)

/**
 * As in the sapphire palette, cellUserText equals secondaryLight.
 */
val CrimsonNeonPalette = ThemePalette(
    primary               = Color(0xFFEF4444), // Red 500
    primaryLight          = Color(0xFFF87171), // Red 400
    secondary             = Color(0xFFF43F5E), // Rose 500
    secondaryLight        = Color(0xFFFB7185), // Rose 400
    tertiary              = Color(0xFFE11D48), // Rose 600
    background            = Color(0xFF0E0809),
    surface               = Color(0xFF1A1012),
    surfaceElevated       = Color(0xFF261619),
    card                  = Color(0xFF201316),
    border                = Color(0xFF3D2126),
    borderStrong          = Color(0xFF61323B),
    cellSelected          = Color(0xFF3E151A),
    cellRelated           = Color(0xFF240E12),
    cellSameNumber        = Color(0xFF331419),
    cellUserText          = Color(0xFFFB7185)
)

/**
 * CompositionLocals for accessing theme colors and active theme ID anywhere in the Compose UI tree.
 */
val LocalThemePalette = staticCompositionLocalOf { ObsidianVioletPalette }
/**
 * A static local does not track where it is read. Providing a new value recomposes the whole
 * subtree under the provider, which fits values that change only when the user switches themes.
 */
val LocalActiveTheme = staticCompositionLocalOf { AppTheme.OBSIDIAN_VIOLET }

/**
 * Maps the AppTheme enum to its correspondent color palette.
 */
fun getPaletteForTheme(theme: AppTheme): ThemePalette {
    // The when is used as a return value without an else branch, so it must cover every AppTheme
    // constant. Adding a constant breaks compilation until it is mapped here.
    return when (theme) {
        AppTheme.OBSIDIAN_VIOLET -> ObsidianVioletPalette
        AppTheme.SOLAR_AMBER     -> SolarAmberPalette
        AppTheme.CYBER_EMERALD   -> CyberEmeraldPalette
        AppTheme.COSMIC_SAPPHIRE -> CosmicSapphirePalette
        AppTheme.CRIMSON_NEON    -> CrimsonNeonPalette
    }
}
