/*
 * Writes rows through each DAO of the Room AppDatabase under Robolectric and reads them back, both
 * through the one-shot calls and through the first value of each Flow. Everything runs in one
 * runBlocking test, so the suspend DAO calls are made in sequence.
 */
package com.example.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.AppProcessRule
import com.example.data.database.AppDatabase
import com.example.data.database.entity.DailyLeaderboardEntity
import com.example.data.database.entity.FriendEntity
import com.example.data.database.entity.GameRecordEntity
import com.example.data.database.entity.StickerEntity
import com.example.data.database.entity.StreakRecordEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    @get:Rule val app = AppProcessRule()

    private val db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext<Application>())

    @Test fun eachDaoStoresAndReturnsItsRows() = runBlocking {
        val game = GameRecordEntity(difficulty = "HARD", isDaily = false, dailyDate = "", initialBoard = "0", currentBoard = "1",
            solutionBoard = "2", notesBoard = "", elapsedSeconds = 42, isPaused = true, mistakes = 1, hintsUsed = 2, isCompleted = false)
        // After the insert, the row is the active game. clearActiveGame leaves no active game, so
        // the sync read then gives null.
        db.gameDao().insertOrUpdateGame(game)
        assertEquals(game, db.gameDao().getActiveGameSync())
        assertEquals(game, db.gameDao().getActiveGame().first())
        db.gameDao().clearActiveGame()
        assertNull(db.gameDao().getActiveGameSync())

        val streak = StreakRecordEntity(currentStreak = 3, maxStreak = 5, lastCompletedDate = "2026-12-14")
        db.streakDao().insertOrUpdateStreak(streak)
        assertEquals(streak, db.streakDao().getStreakRecordSync())
        assertEquals(streak, db.streakDao().getStreakRecord().first())

        db.stickerDao().insertStickers(listOf(
            StickerEntity("a", "Spark", "First", "bolt", "common", "win once"),
            StickerEntity("b", "Flame", "Streak", "fire", "rare", "win daily")))
        // Only the sticker unlocked here comes back from the unlocked query, now with the flag set
        // to true and the time set to 99. Both rows remain in the full list.
        db.stickerDao().unlockSticker("b", 99L)
        assertEquals(listOf(StickerEntity("b", "Flame", "Streak", "fire", "rare", "win daily", true, 99L)),
            db.stickerDao().getUnlockedStickersSync())
        assertEquals(2, db.stickerDao().getAllStickers().first().size)

        val ann = FriendEntity("1", "Ann", 1L, 2, "ANN", "2026-12-14")
        db.friendDao().insertFriends(listOf(ann, FriendEntity("2", "Bo", 2L, 7, "BO", "2026-12-15")))
        // The update changes the row in place rather than adding one, so the list still holds
        // exactly two names.
        db.friendDao().updateFriend(ann.copy(currentStreak = 9))
        assertEquals(listOf("Ann", "Bo"), db.friendDao().getAllFriends().first().map { it.name })

        db.leaderboardDao().insertLeaderboardEntries(listOf(
            DailyLeaderboardEntity("x", "2026-12-15", "Slow", 300, 0, 2),
            DailyLeaderboardEntity("y", "2026-12-15", "Fast", 100, 1, 1),
            DailyLeaderboardEntity("z", "2026-12-14", "Old", 50, 0, 1)))
        // Only the two rows for the queried date come back. The row listed first has both the
        // smaller time (100 against 300) and the smaller last field (1 against 2), so this check
        // holds whichever of those columns orders the list.
        assertEquals(listOf("Fast", "Slow"), db.leaderboardDao().getLeaderboardForDate("2026-12-15").first().map { it.playerName })
    }
}
