/*
 * Declares the Room queries for the five tables of the Sudoku store: one active game session,
 * daily challenge rows keyed by date string, collectible stickers, stats per difficulty, and the
 * history of solved puzzles. Methods that return Flow re-emit whenever a write touches their
 * table, while suspend methods run once and return. Stats have no update query, so a change means
 * calling getStats, building the new row and passing it to saveStats, whose REPLACE overwrites the
 * row with the same difficulty.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.DailyChallengeEntity
import com.example.data.model.GameSessionEntity
import com.example.data.model.GameStatsEntity
import com.example.data.model.SolvedPuzzleEntity
import com.example.data.model.StickerEntity
import kotlinx.coroutines.flow.Flow

/**
 * The active session is the single row with id 1, so saving under any other id leaves a row these
 * queries never read or delete.
 */
@Dao
interface SudokuDao {
    // 1. Current saved grid / game session state
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveActiveSession(session: GameSessionEntity)

    /**
     * Emits null while row 1 is absent, for example after clearActiveSession, and emits again
     * after each save or clear.
     */
    @Query("SELECT * FROM game_sessions WHERE id = 1 LIMIT 1")
    fun getActiveSession(): Flow<GameSessionEntity?>

    @Query("DELETE FROM game_sessions WHERE id = 1")
    suspend fun clearActiveSession()

    // 2. Daily challenge records
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveDailyChallenge(challenge: DailyChallengeEntity)

    /**
     * dateString is the primary key, so at most one row can match; returns null when no challenge
     * was saved for that date.
     */
    @Query("SELECT * FROM daily_challenges WHERE dateString = :date LIMIT 1")
    suspend fun getDailyChallenge(date: String): DailyChallengeEntity?

    @Query("SELECT * FROM daily_challenges WHERE dateString = :date LIMIT 1")
    fun observeDailyChallenge(date: String): Flow<DailyChallengeEntity?>

    /**
     * Sorts by string comparison, so newest-first holds only if the date strings sort in calendar
     * order as text.
     */
    @Query("SELECT * FROM daily_challenges ORDER BY dateString DESC")
    fun getAllDailyChallenges(): Flow<List<DailyChallengeEntity>>

    // 3. Collectible stickers
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertStickers(stickers: List<StickerEntity>)

    /**
     * Matches on the primary key id, so a sticker that was never inserted is not written and no
     * error is raised.
     */
    @Update
    suspend fun updateSticker(sticker: StickerEntity)

    /**
     * Returns the number of rows changed: 1 on the first unlock, and 0 if the id is unknown or the
     * sticker is already unlocked. Because of the unlocked = 0 guard, the first unlockedAt is
     * kept. The default timestamp is taken at call time.
     */
    @Query("UPDATE stickers SET unlocked = 1, unlockedAt = :timestamp WHERE id = :id AND unlocked = 0")
    suspend fun unlockSticker(id: String, timestamp: Long = System.currentTimeMillis()): Int

    /**
     * Sorted by category and then by title, so stickers in a category stay together in a stable
     * order.
     */
    @Query("SELECT * FROM stickers ORDER BY category, title")
    fun getAllStickers(): Flow<List<StickerEntity>>

    /**
     * Re-emits whenever the stickers table changes, including writes that leave the count the
     * same.
     */
    @Query("SELECT COUNT(*) FROM stickers WHERE unlocked = 1")
    fun getUnlockedStickersCount(): Flow<Int>

    // 4. Metrics / performance scoring and records
    @Query("SELECT * FROM game_stats WHERE difficulty = :difficulty LIMIT 1")
    suspend fun getStats(difficulty: String): GameStatsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveStats(stats: GameStatsEntity)

    /**
     * Has no ORDER BY, so the order of rows for each difficulty is not defined.
     */
    @Query("SELECT * FROM game_stats")
    fun getAllStats(): Flow<List<GameStatsEntity>>

    // 5. Saved solved puzzle history
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSolvedPuzzle(puzzle: SolvedPuzzleEntity): Long

    /**
     * Newest first by solvedAt; rows with equal times come in no defined order.
     */
    @Query("SELECT * FROM solved_puzzles ORDER BY solvedAt DESC")
    fun getAllSolvedPuzzles(): Flow<List<SolvedPuzzleEntity>>

    @Query("SELECT * FROM solved_puzzles WHERE difficulty = :difficulty ORDER BY solvedAt DESC")
    fun getSolvedPuzzlesByDifficulty(difficulty: String): Flow<List<SolvedPuzzleEntity>>

    /**
     * Counts every solved row, daily and regular together.
     */
    @Query("SELECT COUNT(*) FROM solved_puzzles")
    fun getSolvedPuzzlesCount(): Flow<Int>
}
