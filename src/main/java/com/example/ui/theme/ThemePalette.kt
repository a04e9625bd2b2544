package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Represents a holistic color palette for our Sudoku app.
 */
data class ThemePalette(
    val primary: Color,
    val primaryLight: Color,
    
    val secondary: Color,
    val secondaryLight: Color,
    
    val tertiary: Color,
    
    val background: Color,
    val surface: Color,
    val surfaceElevated: Color,
    val card: Color,
    
    val border: Color,
    val borderStrong: Color,
    
    val cellSelected: Color,
    val cellRelated: Color,
    val cellSameNumber: Color,
    val cellUserText: Color,
    
    // Additional standard game cell colors
    val cellGivenText: Color = Color(0xFFF1F5F9), // Near white
    val cellErrorText: Color = Color(0xFFF87171), // Brighter red
    val cellNoteText: Color = Color(0xFF94A3B8)    // Soft gray
)
