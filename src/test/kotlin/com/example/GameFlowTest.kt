/*
 * Drives MainActivity as a guest through every main job and checks each result both on screen, by
 * test tag, and in SudokuViewModel's state. Each test begins by tapping the guest button, then
 * uses startGame, enter and emptyCell to pick cells and place digits through the pad. game and
 * state are getters, so every read sees the current view model and state.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import com.example.logic.Difficulty
import com.example.ui.viewmodel.SudokuViewModel
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The guest's jobs through MainActivity: tabs, a new game, play, the end of a game, daily, board, stickers. */
@RunWith(RobolectricTestRunner::class)
class GameFlowTest {
    @get:Rule(order = 0) val app = AppProcessRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * sudoku_offline_local_player is the key MainScreen gives the guest's game view model.
     */
    private val game get() = AppTestSupport.viewModel(rule.activity, "sudoku_offline_local_player", SudokuViewModel::class.java)
    private val state get() = game.uiState.value

    @Before fun enterAsGuest() = rule.click("guest_button")

    private fun startGame(difficultyTag: String) {
        rule.click("new_game_button")
        rule.click(difficultyTag)
        rule.waitForTag("sudoku_grid")
    }

    private fun emptyCell() = state.board.flatten().first { it.value == 0 }

    private fun enter(row: Int, col: Int, digit: Int) {
        // The cell is tapped only when it is not already selected, so two entries into the same
        // cell send one selection and two digits.
        if (state.selectedRow != row || state.selectedCol != col) rule.click("cell_${row}_$col")
        rule.click("number_$digit")
    }

    // a digit whose pad button is still enabled
    private fun wrongDigitFor(row: Int, col: Int) =
        (1..9).first { it != state.solution[row][col] && state.remainingCounts.getValue(it) > 0 }

    @Test fun tabsOpenTheirScreensAndBackReturnsHome() {
        rule.waitForText("header_streak_badge", "🔥 0")
        for ((tab, content) in listOf("tab_dashboard" to "stat_solved", "tab_leaderboard" to "leaderboard_list",
                "tab_daily" to "start_daily_button", "tab_play" to "sudoku_grid")) {
            rule.click(tab)
            rule.waitForTag(content)
        }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForTag("new_game_button")
    }

    /**
     * A 900 dp wide window switches navigation to the rail, which the test expects to be visible
     * before any tap.
     */
    @Config(qualifiers = "w900dp-h600dp")
    @Test fun aWideWindowNavigatesWithTheRail() {
        rule.onNodeWithTag("navigation_rail").assertIsDisplayed()
        rule.click("tab_daily")
        rule.waitForTag("start_daily_button")
    }

    @Test fun newGameHasTheChosenDifficulty() {
        startGame("difficulty_hard")
        assertEquals(Difficulty.HARD, state.difficulty)
        assertTrue(state.board.flatten().count { it.isGiven } >= Difficulty.HARD.clues)
        // A hard game allows three mistakes.
        rule.onNodeWithTag("mistakes").assertTextEquals("Mistakes 0/3")
    }

    @Test fun playPlacesCountsMarksUndoesNotesErasesHintsPausesResetsAndTimes() {
        startGame("difficulty_easy")
        val right = emptyCell()
        val digit = state.solution[right.row][right.col]
        val before = state.remainingCounts.getValue(digit)
        enter(right.row, right.col, digit)
        assertEquals(digit, state.board[right.row][right.col].value)
        // Placing a right digit lowers its remaining count by one, so 5 left becomes 4.
        assertEquals(before - 1, state.remainingCounts.getValue(digit))

        val cell = emptyCell()
        enter(cell.row, cell.col, wrongDigitFor(cell.row, cell.col))
        assertTrue(state.board[cell.row][cell.col].isError)
        // The easy game's limit is five, against three on hard.
        rule.onNodeWithTag("mistakes").assertTextEquals("Mistakes 1/5")

        rule.click("undo_button")
        // Undo takes back the wrong entry and its mistake together.
        assertEquals(0, state.mistakes)
        assertEquals(0, state.board[cell.row][cell.col].value)

        // Two digits that are still available are used as notes, so their pad buttons are enabled.
        val notes = state.remainingCounts.filterValues { it > 0 }.keys.take(2).toSet()
        rule.click("notes_button")
        notes.forEach { rule.click("number_$it") }
        assertEquals(notes, state.board[cell.row][cell.col].notes)
        // Notes mode is turned off before erasing, and erase clears the notes of the selected
        // cell.
        rule.click("notes_button")
        rule.click("erase_button")
        assertEquals(emptySet<Int>(), state.board[cell.row][cell.col].notes)

        val filled = state.board.flatten().count { it.value != 0 }
        rule.click("hint_button")
        // A hint fills exactly one more cell and marks it as a hint.
        assertEquals(filled + 1, state.board.flatten().count { it.value != 0 })
        assertTrue(state.board.flatten().any { it.isHint })

        rule.click("pause_button")
        rule.waitForTag("paused_overlay")
        // Idling the main looper for three seconds advances the clock; while paused it must stay
        // at 00:00, and after resuming the same three seconds read 00:03.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        rule.onNodeWithTag("timer").assertTextEquals("00:00")
        rule.click("resume_button")
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        rule.waitForText("timer", "00:03")

        enter(cell.row, cell.col, wrongDigitFor(cell.row, cell.col))
        // Reset after a fresh mistake clears the mistake count and every cell that is not given,
        // leaving only givens and empties.
        rule.click("reset_button")
        assertEquals(0, state.mistakes)
        assertTrue(state.board.flatten().all { it.isGiven || it.value == 0 })
    }

    @Test fun lossAtTheMistakeLimitScoresItsFlatPointsAndCountsAsPlayed() {
        startGame("difficulty_medium")
        val cell = emptyCell()
        // Three wrong entries into the same cell reach the medium limit; a loss still scores 100
        // points, shown in the card and added to the header total.
        repeat(3) { enter(cell.row, cell.col, wrongDigitFor(cell.row, cell.col)) }
        rule.waitForText("score_earned", "+100")
        rule.waitForText("game_end_card", "Game Over")
        rule.waitForText("header_score_badge", "⭐ 100")
        rule.click("back_home_button")
        rule.click("tab_dashboard")
        rule.waitForText("stat_played", "1")
        // The lost game counts as played but not as solved.
        rule.onNodeWithTag("stat_solved").assertTextEquals("0")
    }

    @Test fun aWinScoresAndReachesHeaderDashboardAndStickers() {
        startGame("difficulty_easy")
        val last = emptyCell()
        rule.fillFromSolution(game, leave = last)
        // Leaving one cell for a real pad tap makes the game end through the screen, as it would
        // for a player.
        enter(last.row, last.col, state.solution[last.row][last.col])
        rule.waitForText("game_end_card", "Victory!")
        rule.waitUntil(10_000) { state.lastMatchScore != null }
        val earned = state.lastMatchScore!!.totalEarned
        rule.waitForText("score_earned", "+$earned")
        rule.waitForText("header_score_badge", "⭐ $earned")
        rule.waitForText("header_streak_badge", "🔥 1")

        rule.click("back_home_button")
        rule.click("tab_dashboard")
        rule.waitForText("stat_solved", "1")
        rule.onNodeWithTag("stat_flawless").assertTextEquals("1")
        rule.waitForText("stat_score", "$earned")
        rule.onNodeWithTag("dashboard_list").performScrollToNode(hasTestTag("history_item"))
        // The hard filter shows the empty-history item because the win was easy, and the flawless
        // filter shows the win again because it had no mistakes.
        rule.click("filter_hard")
        rule.onNodeWithTag("dashboard_list").performScrollToNode(hasTestTag("history_empty"))
        rule.click("filter_flawless")
        rule.onNodeWithTag("dashboard_list").performScrollToNode(hasTestTag("history_item"))

        rule.click("tab_home")
        rule.click("home_stickers")
        // first_win, flawless and speed_demon (the clock never ran)
        rule.waitForText("stickers_count", "3 / 8 unlocked")
    }

    @Test fun dailyChallengeStartsTheSeededPuzzleAndAWinShowsAsDone() {
        rule.click("tab_daily")
        rule.onNodeWithTag("daily_status").assertTextEquals("Not completed yet")
        rule.click("start_daily_button")
        rule.waitUntil(10_000) { state.isDaily }
        assertEquals(Difficulty.DAILY, state.difficulty)
        // The solution is copied into lists before play so that it can be compared with the puzzle
        // when it is started again later.
        val daily = state.solution.map { it.toList() }
        rule.fillFromSolution(game)
        rule.waitUntil(10_000) { state.lastMatchScore != null }
        rule.click("tab_daily")
        rule.waitForText("daily_status", "Completed in")
        // A daily won with no mistakes shows three stars.
        rule.waitForText("daily_status", "0 mistakes · ★★★")
        rule.waitForText("daily_streak", "1")
        assertEquals(1, rule.onAllNodesWithTag("daily_history_item").fetchSemanticsNodes().size)
        // the same day gives the same puzzle again
        rule.click("start_daily_button")
        // Starting the daily again begins a new game, so the test waits until that game is no
        // longer won before comparing solutions.
        rule.waitUntil(10_000) { !state.isGameWon }
        assertEquals(daily, state.solution.map { it.toList() })
    }

    @Test fun leaderboardListsTheGuestsOwnEntry() {
        rule.click("tab_leaderboard")
        rule.waitForTag("leaderboard_entry")
        rule.onNodeWithTag("leaderboard_list").performScrollToNode(hasTestTag("leaderboard_me"))
        // with no score yet the guest's own entry ranks last of the seven
        rule.waitForText("leaderboard_me", "#7")
        rule.waitForText("leaderboard_me", "(You)")
    }
}
