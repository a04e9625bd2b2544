package com.example.ui.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Reactive store holding the current theme ID.
 * It retrieves persisted state on initialization and reports changes.
 */
object ThemeStateHolder {
    /**
     * Until initialize runs, collectors see Obsidian Violet rather than the saved choice.
     */
    private val _currentTheme = MutableStateFlow(AppTheme.OBSIDIAN_VIOLET)
    val currentTheme: StateFlow<AppTheme> = _currentTheme.asStateFlow()

    /**
     * Restores the theme state from persistent preferences.
     */
    fun initialize(context: Context) {
        val prefs = context.getSharedPreferences("obsidian_sudoku_settings", Context.MODE_PRIVATE)
        val savedId = prefs.getString("selected_theme_id", AppTheme.OBSIDIAN_VIOLET.id) ?: AppTheme.OBSIDIAN_VIOLET.id
        _currentTheme.value = AppTheme.fromId(savedId)
    }

    /**
     * Switches the app theme and saves the preference.
     */
    fun setTheme(context: Context, theme: AppTheme) {
        // The flow updates at once, while apply() writes to disk in the background. The file and
        // key must stay identical to those read in initialize.
        _currentTheme.value = theme
        val prefs = context.getSharedPreferences("obsidian_sudoku_settings", Context.MODE_PRIVATE)
        prefs.edit().putString("selected_theme_id", theme.id).apply()
    }
}
