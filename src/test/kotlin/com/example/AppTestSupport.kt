/*
 * Supports the Robolectric tests that drive the real app: a rule that sets up and clears
 * process-wide state around each test, a launcher that starts and restarts MainActivity, helpers
 * for signing in, resetting the theme and fetching view models, and ComposeTestRule extensions
 * that wait for, click and read nodes by test tag. Tests give the rule a lower order than the
 * compose rule, so its setup runs before the activity starts and its cleanup runs after the
 * activity is gone.
 */
package com.example

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.room.RoomDatabase
import androidx.test.core.app.ActivityScenario
import com.example.data.database.AppDatabase
import com.example.data.local.SudokuDatabase
import com.example.ui.model.Cell
import com.example.ui.theme.AppTheme
import com.example.ui.theme.ThemeStateHolder
import com.example.ui.viewmodel.SudokuViewModel
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.MutableStateFlow
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import android.content.Context
import java.util.Base64
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.shadows.ShadowServiceManager

/**
 * Runs each test as a fresh start of the app: no credential provider on the device (Robolectric's
 * system service never answers), nobody signed in unless [signedInUid] is given, and the process-wide
 * singletons that Robolectric does not reset cleared afterwards.
 */
@Suppress("UNCHECKED_CAST")
class AppProcessRule(private val signedInUid: String? = null) : TestWatcher() {
    override fun starting(description: Description) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        signedInUid?.let { AppTestSupport.signIn(it) }
    }

    override fun finished(description: Description) {
        FirebaseAuth.getInstance().signOut()
        for (database in listOf(SudokuDatabase::class.java, AppDatabase::class.java)) {
            // Each Room database is held in a static INSTANCE field; closing it and setting the
            // field to null makes the next test open a new database instead of reusing this one.
            val field = database.getDeclaredField("INSTANCE").apply { isAccessible = true }
            (field.get(null) as RoomDatabase?)?.close()
            field.set(null, null)
        }
        (FirebaseFirestore::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        AppTestSupport.forgetTheme()
    }
}

/** Starts MainActivity as the launcher does, and starts it again as a new process start would. */
class AppLauncher {
    private var scenario: ActivityScenario<MainActivity>? = null

    fun start() {
        // Closing first means a second start tears the old activity down and launches a new one,
        // which the tests use to check what survives a restart.
        close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun close() {
        scenario?.close()
        scenario = null
    }

    val activity: MainActivity
        get() {
            var current: MainActivity? = null
            // onActivity runs the block on the main thread before it returns, so current is set by
            // the time it is read; between close and the next start the getter throws.
            scenario!!.onActivity { current = it }
            return current!!
        }
}

@Suppress("UNCHECKED_CAST")
object AppTestSupport {
    /** Signs in through the Firebase Auth stand-in with a Google ID token for [uid]. */
    fun signIn(uid: String) {
        // The middle part of the token is the claims as unpadded URL-safe Base64, with sub set to
        // uid; the parts before and after it are fixed.
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val claims = """{"sub":"$uid","name":"Test Player","email":"$uid@example.com","email_verified":true}"""
        val token = "e30." + encoder.encodeToString(claims.toByteArray()) + ".sig"
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).result
    }

    /** The theme holder outlives an activity; a new process starts it at the default again. */
    fun forgetTheme() {
        val field = ThemeStateHolder::class.java.getDeclaredField("_currentTheme").apply { isAccessible = true }
        (field.get(ThemeStateHolder) as MutableStateFlow<AppTheme>).value = AppTheme.OBSIDIAN_VIOLET
    }

    /** A view model that MainScreen already made, under the key it gave it. */
    fun <T : ViewModel> viewModel(owner: ViewModelStoreOwner, key: String, type: Class<T>): T =
        ViewModelProvider.create(owner.viewModelStore, object : ViewModelProvider.Factory {})[key, type]
}

fun ComposeTestRule.waitForTag(tag: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.click(tag: String) {
    waitForTag(tag)
    // nodes inside a scrolling column are brought into view first; others have nothing to scroll
    runCatching { onNodeWithTag(tag).performScrollTo() }
    // onNodeWithTag needs exactly one node with the tag; waitForIdle afterwards lets the view
    // model's update settle before the test reads state.
    onNodeWithTag(tag).performClick()
    waitForIdle()
}

/** Waits until the node tagged [tag], or a node inside it, shows [text]. */
fun ComposeTestRule.waitForText(tag: String, text: String, timeoutMillis: Long = 10_000) = waitUntil(timeoutMillis) {
    val shows = hasText(text, substring = true)
    // Unmerged nodes are searched so that text inside a merged parent, such as a button's label,
    // still matches, and the match is a substring match.
    onAllNodes(hasTestTag(tag) and (shows or hasAnyDescendant(shows)), useUnmergedTree = true)
        .fetchSemanticsNodes().isNotEmpty()
}

/** Enters the solution's digit into every empty cell but [leave], one cell after another as a player would. */
fun ComposeTestRule.fillFromSolution(game: SudokuViewModel, leave: Cell? = null) = runOnUiThread {
    // The state and its solution are read once before the loop, so the cells filled are those
    // empty at the start, and leave is matched by equality, so it must be the cell as read from
    // the board, with value 0.
    val state = game.uiState.value
    for (cell in state.board.flatten().filter { it.value == 0 && it != leave }) {
        game.onCellClick(cell.row, cell.col)
        game.onNumberInput(state.solution[cell.row][cell.col])
    }
}

/** Starts a new game from Home and enters the right digit into its first empty cell; returns that cell as placed. */
fun ComposeTestRule.startGameWithOneRightDigit(difficultyTag: String, game: () -> SudokuViewModel): Cell {
    click("new_game_button")
    click(difficultyTag)
    val cell = game().uiState.value.board.flatten().first { it.value == 0 }
    val digit = game().uiState.value.solution[cell.row][cell.col]
    click("cell_${cell.row}_${cell.col}")
    click("number_$digit")
    return cell.copy(value = digit)
}
