/*
 * Checks SudokuRepository's rules for streaks, statistics, score and stickers. The repository is
 * built against the app's Room DAO, the Firestore instance named by the app's database id, and the
 * app context. Past wins are planted straight into the settings SharedPreferences, and results are
 * read back through the repository or the DAO.
 */
package com.example.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.AppProcessRule
import com.example.R
import com.example.data.local.SudokuDatabase
import com.example.data.model.DailyChallengeEntity
import com.example.data.repository.SudokuRepository
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A guest's repository, built as MainScreen builds it: the named Firestore, the Room DAO, the app context. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @get:Rule val app = AppProcessRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val dao = SudokuDatabase.getDatabase(context).sudokuDao()
    private val repository = SudokuRepository(FirebaseFirestore.getInstance(context.getString(R.string.firestore_database_id)), dao, context)
    private val prefs = context.getSharedPreferences("obsidian_sudoku_settings", Context.MODE_PRIVATE)

    /**
     * Formats today shifted by offset days as yyyy-MM-dd in the US locale, so day(-1) is yesterday
     * and day(0) is today.
     */
    private fun day(offset: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)

    /**
     * commit writes synchronously, so the repository sees the planted last win and streak at once.
     */
    private fun lastWin(date: String, streak: Int) =
        prefs.edit().putString("key_last_won_date", date).putInt("key_overall_streak", streak).commit()

    @Test fun theOverallStreakGrowsOnConsecutiveDaysHoldsOnTheSameDayAndBreaksAfterAGap() = runBlocking {
        lastWin(day(-1), 4)
        assertEquals(4, repository.getOverallStreak())
        // Yesterday's win with a streak of 4 continues into today: 4 becomes 5, a second win on
        // the same day keeps it at 5, and the EASY stats record the same 5.
        repository.recordGameFinished("EASY", 200, 0, true)
        assertEquals(5, repository.getOverallStreak())
        repository.recordGameFinished("EASY", 200, 0, true)
        assertEquals(5, repository.getOverallStreak())
        assertEquals(5, dao.getStats("EASY")!!.winStreak)

        // A last win two days back breaks the streak, which reads as 0 until the next win starts
        // it again at 1.
        lastWin(day(-2), 5)
        assertEquals(0, repository.getOverallStreak())
        repository.recordGameFinished("HARD", 200, 0, true)
        assertEquals(1, repository.getOverallStreak())
    }

    @Test fun theDailyStreakCountsCompletedDaysBackFromTodayOrYesterday() {
        fun done(vararg offsets: Int) = offsets.map { DailyChallengeEntity(day(it), "DAILY", true, 60, 0, 3) }
        // Counting runs back day by day from the newest completed day. Today, -1 and -2 give 3,
        // and the gap at -3 stops the count. A run that starts from yesterday also counts, but a
        // run whose newest day is two days back gives 0.
        assertEquals(3, repository.calculateStreak(done(0, -1, -2, -4)))
        assertEquals(2, repository.calculateStreak(done(-1, -2)))
        assertEquals(0, repository.calculateStreak(done(-2, -3)))
    }

    @Test fun winsAndLossesUpdateTheStatsAndTheTotal() = runBlocking {
        val win = repository.recordGameFinished("MEDIUM", 400, 1, true)
        val second = repository.recordGameFinished("MEDIUM", 300, 2, true)
        val loss = repository.recordGameFinished("MEDIUM", 50, 3, false)
        val stats = dao.getStats("MEDIUM")!!
        assertEquals(3, stats.gamesPlayed)
        assertEquals(2, stats.gamesWon)
        // The best time is the fastest win, 300 rather than 400, and the 50-second loss is not
        // counted. The loss also resets the win streak to 0 and earns a flat 100.
        assertEquals(300, stats.bestTimeSeconds)
        assertEquals(0, stats.winStreak)
        assertEquals(100, loss.totalEarned)
        assertEquals(win.totalEarned + second.totalEarned + 100, repository.getUserTotalScore())
    }

    @Test fun anUnlockedStickerStaysUnlockedWhenTheCatalogIsSeededAgain() = runBlocking {
        repository.initDefaultStickers()
        repository.unlockSticker("first_win")
        // Seeding again keeps the catalog at 8 stickers and does not undo the unlock made between
        // the two calls.
        repository.initDefaultStickers()
        val stickers = dao.getAllStickers().first()
        assertEquals(8, stickers.size)
        assertEquals(listOf("first_win"), stickers.filter { it.unlocked }.map { it.id })
    }

    @Test fun twoWinsKeepTwoHistoryRows() = runBlocking {
        repository.recordGameFinished("EASY", 200, 0, true)
        repository.recordGameFinished("HARD", 500, 1, true)
        val history = dao.getAllSolvedPuzzles().first()
        assertEquals(2, history.size)
        assertNotEquals(history[0].id, history[1].id)
    }
}
