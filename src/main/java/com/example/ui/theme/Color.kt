/*
 * Defines the fixed dark color constants, from background and surface layers through accent,
 * status and Sudoku cell colors, plus alias names that point at those same values.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val ObsidianBg = Color(0xFF0B0B0E)
val ObsidianSurface = Color(0xFF14141A)
val ObsidianSurfaceElevated = Color(0xFF1C1C24)
val ObsidianCard = Color(0xFF181820)
val ObsidianBorder = Color(0xFF2E2E3C)
val ObsidianBorderStrong = Color(0xFF4C4C64)

val ObsidianPrimary = Color(0xFF8B5CF6)
val ObsidianPrimaryLight = Color(0xFFA78BFA)
val ObsidianSecondary = Color(0xFF06B6D4)
val ObsidianSecondaryLight = Color(0xFF22D3EE)
val ObsidianTertiary = Color(0xFFEC4899)

val ObsidianSuccess = Color(0xFF10B981)
val ObsidianWarning = Color(0xFFF59E0B)
val ObsidianError = Color(0xFFEF4444)
/**
 * Alpha 0x33 (51 of 255, about 20%) lets this red tint show what lies beneath it.
 */
val ObsidianErrorBg = Color(0x33EF4444)

val CellSelected = Color(0xFF2C2448)
val CellRelated = Color(0xFF181828)
val CellSameNumber = Color(0xFF222838)
val CellGivenText = Color(0xFFF1F5F9)
val CellUserText = Color(0xFF67E8F9)
val CellErrorText = Color(0xFFF87171)
/**
 * Same cyan as ObsidianSecondary at alpha 0x55, about a third opaque, so a hinted cell keeps its
 * content visible.
 */
val CellHintHighlight = Color(0x5506B6D4)
val CellNoteText = Color(0xFF94A3B8)

/**
 * Aliases share the base values, so editing a base color changes every alias too.
 */
val ObsidianViolet = ObsidianPrimary
val NeonCyan = ObsidianSecondary
val NeonAmber = ObsidianWarning
val WarmAmber = ObsidianWarning
val EmeraldGreen = ObsidianSuccess
val NeonEmerald = ObsidianSuccess
val NeonPurple = ObsidianPrimary
val NeonRose = ObsidianTertiary
val CrimsonError = ObsidianError
val DigitGiven = CellGivenText

val TextPrimary = CellGivenText
val TextSecondary = CellNoteText
val TextMuted = Color(0xFF64748B)
