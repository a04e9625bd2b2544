/*
 * Lists the selectable color themes. Each has a stable string id, a display name, two preview
 * swatch colors and a description, and a stored id can be mapped back to a theme, falling back to
 * the first one when nothing matches.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

enum class AppTheme(
    val id: String,
    val displayName: String,
    val primaryPreviewColor: Color,
    val accentPreviewColor: Color,
    val description: String
) {
    /**
     * Its preview colors equal ObsidianPrimary and ObsidianSecondary in Color.kt.
     */
    OBSIDIAN_VIOLET(
        id = "obsidian_violet",
        displayName = "Obsidian Violet",
        primaryPreviewColor = Color(0xFF8B5CF6),
        accentPreviewColor = Color(0xFF06B6D4),
        description = "Royal purple and cyan glow on deep obsidian black"
    ),
    SOLAR_AMBER(
        id = "solar_amber",
        displayName = "Solar Amber",
        primaryPreviewColor = Color(0xFFF59E0B),
        accentPreviewColor = Color(0xFFFBBF24),
        description = "Warm golden amber with stellar radiance"
    ),
    CYBER_EMERALD(
        id = "cyber_emerald",
        displayName = "Cyber Emerald",
        primaryPreviewColor = Color(0xFF10B981),
        accentPreviewColor = Color(0xFF06D6A0),
        description = "Futuristic neon emerald and mint on slate"
    ),
    COSMIC_SAPPHIRE(
        id = "cosmic_sapphire",
        displayName = "Cosmic Sapphire",
        primaryPreviewColor = Color(0xFF3B82F6),
        accentPreviewColor = Color(0xFF38BDF8),
        description = "Deep celestial sapphire with ice blue clarity"
    ),
    CRIMSON_NEON(
        id = "crimson_neon",
        displayName = "Crimson Neon",
        primaryPreviewColor = Color(0xFFEF4444),
        accentPreviewColor = Color(0xFFFB7185),
        description = "Intense electric crimson with fiery edge"
    );

    companion object {
        /**
         * Matches ignoring case, so both "cyber_emerald" and "CYBER_EMERALD" give CYBER_EMERALD;
         * an empty or unknown id gives OBSIDIAN_VIOLET instead of throwing.
         */
        fun fromId(id: String): AppTheme {
            return entries.find { it.id.equals(id, ignoreCase = true) } ?: OBSIDIAN_VIOLET
        }
    }
}
