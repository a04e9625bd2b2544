/*
 * Drives the whole app through Compose UI tests under Robolectric and checks what a guest gets
 * back after the app is started again: the running game, a public username and a theme. Each test
 * starts the activity with the launcher, taps the guest button, changes something, then starts
 * again and waits for the change to appear. Where the screen alone cannot show the result, the
 * test reads the game view model or the Room database directly. Every wait is capped at ten
 * seconds.
 */
package com.example

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.SudokuDatabase
import com.example.logic.Difficulty
import com.example.ui.theme.AppTheme
import com.example.ui.theme.ThemeStateHolder
import com.example.ui.viewmodel.SudokuViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What a guest leaves behind when the app is closed and started again. */
@RunWith(RobolectricTestRunner::class)
class RestartTest {
    /**
     * Order 0 makes AppProcessRule the outer rule, so its setup runs before the compose rule's and
     * its teardown runs after.
     */
    @get:Rule(order = 0) val app = AppProcessRule()
    /**
     * An empty compose rule launches no activity itself; the launcher does, so a test can start
     * the app more than once.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private val launcher = AppLauncher()

    @After fun closeApp() = launcher.close()

    private fun startAsGuest() {
        launcher.start()
        rule.click("guest_button")
    }

    /**
     * This is a getter, not a stored value, so each read fetches the view model from whichever
     * activity the launcher holds at that moment.
     */
    private val game get() = AppTestSupport.viewModel(launcher.activity, "sudoku_offline_local_player", SudokuViewModel::class.java)

    @Test fun theRunningGameIsSavedAndRestored() {
        startAsGuest()
        val cell = rule.startGameWithOneRightDigit("difficulty_medium") { game }
        val digit = cell.value
        val dao = SudokuDatabase.getDatabase(ApplicationProvider.getApplicationContext()).sudokuDao()
        // Waits for the save to reach Room before the second start. boardData is split on commas
        // and indexed row-major, so a cell at row 2, column 4 is entry 2 * 9 + 4 = 22, and that
        // entry must read as the digit followed by ":0:0".
        rule.waitUntil(10_000) {
            runBlocking { dao.getActiveSession().first() }?.boardData?.split(",")?.get(cell.row * 9 + cell.col) == "$digit:0:0"
        }

        startAsGuest()
        rule.click("tab_play")
        rule.waitUntil(10_000) { game.uiState.value.board[cell.row][cell.col].value == digit }
        assertEquals(Difficulty.MEDIUM, game.uiState.value.difficulty)
        rule.waitForText("feedback_message", "Game resumed")
    }

    @Test fun aPublicUsernameIsKeptAndShownAndABlankOneIsIgnored() {
        startAsGuest()
        rule.click("settings_button")
        rule.onNodeWithTag("username_field").performTextReplacement("Nova_Star")
        rule.click("save_username_button")
        rule.waitForText("public_username", "Nova_Star")
        // Three spaces count as blank, so after they are saved the shown username must still be
        // the one saved before.
        rule.onNodeWithTag("username_field").performTextReplacement("   ")
        rule.click("save_username_button")
        rule.waitForText("public_username", "Nova_Star")

        startAsGuest()
        rule.waitForText("home_welcome", "Nova_Star")
        rule.click("tab_leaderboard")
        rule.waitForTag("leaderboard_entry")
        // Scrolls the list until the node tagged leaderboard_me is reached, so the text check
        // below can find it.
        rule.onNodeWithTag("leaderboard_list").performScrollToNode(hasTestTag("leaderboard_me"))
        rule.waitForText("leaderboard_me", "Nova_Star")
    }

    @Test fun aThemeChoiceSurvivesARestart() {
        startAsGuest()
        rule.click("settings_button")
        rule.click("theme_solar_amber")
        assertEquals(AppTheme.SOLAR_AMBER, ThemeStateHolder.currentTheme.value)

        launcher.close()
        AppTestSupport.forgetTheme()
        launcher.start()
        rule.waitUntil(10_000) { ThemeStateHolder.currentTheme.value == AppTheme.SOLAR_AMBER }
    }
}
