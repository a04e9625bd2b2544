/*
 * Declares access to per-day leaderboard rows: a batch insert that replaces clashing rows, and a
 * live, sorted list of rows for one date.
 */
package com.example.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.database.entity.DailyLeaderboardEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface LeaderboardDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLeaderboardEntries(entries: List<DailyLeaderboardEntity>)

    /**
     * Puts the fastest time first and breaks ties by fewer mistakes, so (120s, 2) comes before
     * (120s, 3), which comes before (130s, 0); the stored rank column plays no part in the order.
     */
    @Query("SELECT * FROM daily_leaderboard WHERE dateIso = :date ORDER BY elapsedSeconds ASC, mistakes ASC")
    fun getLeaderboardForDate(date: String): Flow<List<DailyLeaderboardEntity>>
}
