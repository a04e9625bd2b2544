/*
 * Runs the app signed in as UID and checks each job twice: once through the screens, and once by
 * reading the documents the app wrote to Firestore under the same database id the app uses.
 * Helpers read single documents by slash path, finish the running game and wait for its score, and
 * seed leaderboard entries before or during a test.
 */
package com.example

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.SudokuDatabase
import com.example.data.repository.SudokuRepository
import com.example.ui.viewmodel.SudokuViewModel
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A signed-in player's jobs go to Firestore (the in-memory stand-in) as well as to the screens. */
@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    @get:Rule(order = 0) val app = AppProcessRule(signedInUid = UID)
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private val launcher = AppLauncher()

    @After fun closeApp() = launcher.close()

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val firestore = FirebaseFirestore.getInstance(context.getString(R.string.firestore_database_id))
    private val game get() = AppTestSupport.viewModel(launcher.activity, "sudoku_$UID", SudokuViewModel::class.java)

    private fun doc(path: String): DocumentSnapshot {
        // The path splits at its last slash, so "users/cloud-player-1/game_stats/EASY" reads
        // document EASY from collection "users/cloud-player-1/game_stats".
        val at = path.lastIndexOf('/')
        return firestore.collection(path.substring(0, at)).document(path.substring(at + 1)).get().result
    }

    private fun waitForDoc(path: String, check: (DocumentSnapshot) -> Boolean = { true }) =
        rule.waitUntil(10_000) { doc(path).let { it.exists() && check(it) } }

    private fun solveCurrentGame() {
        rule.fillFromSolution(game)
        // Waiting for lastMatchScore lets the win and its scoring settle before anything is read.
        rule.waitUntil(10_000) { game.uiState.value.lastMatchScore != null }
    }

    private fun seedBoardEntry(uid: String, name: String, score: Int) =
        firestore.collection("leaderboard").document(uid).set(mapOf("userId" to uid, "username" to name, "score" to score)).result

    @Test fun theMainScreenOpensDirectlyAndTheStickerCatalogIsCreated() {
        launcher.start()
        rule.waitForTag("new_game_button")
        assertEquals(0, rule.onAllNodesWithTag("auth_screen").fetchSemanticsNodes().size)
        // Eight documents means the whole sticker catalog was written without any game being
        // played.
        rule.waitUntil(10_000) { firestore.collection("users/$UID/stickers").get().result.documents.size == 8 }
    }

    @Test fun aWonGameWritesStatsStickersAndTheLeaderboardEntry() {
        launcher.start()
        rule.click("new_game_button")
        rule.click("difficulty_easy")
        solveCurrentGame()
        waitForDoc("users/$UID/game_stats/EASY") { it.getLong("gamesWon") == 1L }
        val stats = doc("users/$UID/game_stats/EASY")
        assertEquals(1L, stats.getLong("gamesPlayed"))
        assertEquals(1L, stats.getLong("winStreak"))
        // The stored best time must equal the clock of the game just won.
        assertEquals(game.uiState.value.timerSeconds, stats.getLong("bestTimeSeconds"))
        waitForDoc("users/$UID/stickers/first_win") { it.data!!["unlocked"] == true }
        waitForDoc("leaderboard/$UID") { it.getString("username") == "TestPlayer" }

        // A separate repository over the same Firestore and Room database checks that both stores
        // hold the win, not just the screens.
        val repository = SudokuRepository(firestore, SudokuDatabase.getDatabase(context).sudokuDao(), context)
        runBlocking {
            assertEquals(1, repository.observeAllStats().first().single().gamesWon)
            assertTrue(repository.observeStickers().first().single { it.id == "first_win" }.unlocked)
        }
    }

    @Test fun theRunningGameIsSavedToTheSessionDocumentAndRestored() {
        launcher.start()
        val cell = rule.startGameWithOneRightDigit("difficulty_hard") { game }
        val digit = cell.value
        waitForDoc("users/$UID/sessions/active") {
            // boardData is a comma-separated list in row-major order, so row 2, column 3 is item 2
            // * 9 + 3 = 21; the placed cell must read "digit:0:0".
            it.getString("boardData")!!.split(",")[cell.row * 9 + cell.col] == "$digit:0:0" && it.getString("difficulty") == "HARD"
        }

        launcher.start()
        rule.waitUntil(10_000) { game.uiState.value.board[cell.row][cell.col].value == digit }
    }

    @Test fun aWonDailyChallengeIsStoredAndShownOnTheDailyTab() {
        launcher.start()
        rule.click("tab_daily")
        rule.click("start_daily_button")
        rule.waitUntil(10_000) { game.uiState.value.isDaily }
        solveCurrentGame()
        // This repository is made without a database only to compute today's date string, which is
        // the daily document's id.
        val today = SudokuRepository(firestore, null, context).getTodayDateString()
        waitForDoc("users/$UID/daily_challenges/$today") { it.data!!["completed"] == true && it.getLong("starsAwarded") == 3L }
        rule.click("tab_daily")
        rule.waitForText("daily_status", "Completed in")
    }

    @Test fun theBoardListsStoredEntriesByScoreAndMarksOrAppendsThePlayer() {
        seedBoardEntry("rival-high", "Rival_High", 5000)
        seedBoardEntry("rival-low", "Rival_Low", 10)
        launcher.start()
        rule.click("tab_leaderboard")
        rule.onNodeWithTag("leaderboard_list").performScrollToNode(hasTestTag("leaderboard_me"))
        // With rivals seeded at 5000 and 10 and no stored entry of its own, the player ranks #3,
        // behind both.
        rule.waitForText("leaderboard_me", "#3")

        seedBoardEntry(UID, "TestPlayer", 500)
        // Once the player's own entry at 500 is stored, the player sits between 5000 and 10 as #2,
        // and the two rivals stay the only other entries, so the player is not listed twice.
        rule.waitForText("leaderboard_me", "#2")
        assertEquals(2, rule.onAllNodesWithTag("leaderboard_entry").fetchSemanticsNodes().size)
    }

    @Test fun aUsernameChangeIsWrittenToThePlayersBoardEntry() {
        launcher.start()
        rule.click("settings_button")
        rule.onNodeWithTag("username_field").performTextReplacement("Cloud_Nova")
        rule.click("save_username_button")
        // The new name must reach the player's leaderboard document, not only the screen.
        waitForDoc("leaderboard/$UID") { it.getString("username") == "Cloud_Nova" }
    }

    private companion object {
        const val UID = "cloud-player-1"
    }
}
