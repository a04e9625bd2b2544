/*
 * Starts the app's Compose UI: on creation the activity sets its content to AppNavigation, wrapped
 * in ObsidianSudokuTheme so every screen gets the theme.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.ui.AppNavigation
import com.example.ui.theme.ObsidianSudokuTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ObsidianSudokuTheme { AppNavigation() }
        }
    }
}
