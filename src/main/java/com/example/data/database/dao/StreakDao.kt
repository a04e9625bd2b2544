/*
 * Declares access to the single streak row with id 1, both as a live Flow and as a one-shot read,
 * plus a write that replaces a clashing row.
 */
package com.example.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.database.entity.StreakRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StreakDao {
    /**
     * Emits null when no row with id 1 exists, so a record saved with any other id is never read
     * back.
     */
    @Query("SELECT * FROM streak_record WHERE id = 1")
    fun getStreakRecord(): Flow<StreakRecordEntity?>

    @Query("SELECT * FROM streak_record WHERE id = 1")
    suspend fun getStreakRecordSync(): StreakRecordEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateStreak(record: StreakRecordEntity)
}
