/*
 * Each tab carries its label, a filled icon for the selected state, an outlined one otherwise, and
 * a test tag that UI tests use to find it; callers iterate the entries to build their navigation
 * bars.
 */
package com.example.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Leaderboard
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The main screen's tabs, in the order the bottom bar and the rail show them.
 */
enum class ScreenTab(
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
    val testTag: String
) {
    HOME("Home", Icons.Filled.Home, Icons.Outlined.Home, "tab_home"),
    PLAY("Play", Icons.Filled.PlayArrow, Icons.Outlined.PlayArrow, "tab_play"),
    /**
     * The label differs from the entry name here and for LEADERBOARD, so code must not match
     * titles against names.
     */
    DASHBOARD("Stats", Icons.Filled.Dashboard, Icons.Outlined.Dashboard, "tab_dashboard"),
    LEADERBOARD("Ranks", Icons.Filled.Leaderboard, Icons.Outlined.Leaderboard, "tab_leaderboard"),
    DAILY("Daily", Icons.Filled.CalendarToday, Icons.Outlined.CalendarToday, "tab_daily")
}
