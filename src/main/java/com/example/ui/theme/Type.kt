package com.example.ui.theme

import androidx.compose.material3.Typography

/**
 * The Material 3 type scale, as ObsidianSudokuTheme hands it to MaterialTheme.
 */
val typography = Typography()
