/*
 * Declares Room access to the active_games table; the queries only read or delete the row with id
 * 1, either as a live Flow or as a one-shot read.
 */
package com.example.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.database.entity.GameRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GameRecordDao {
    @Query("SELECT * FROM active_games WHERE id = 1 LIMIT 1")
    fun getActiveGame(): Flow<GameRecordEntity?>

    /**
     * A one-shot read of the same row; it returns null when no game is stored.
     */
    @Query("SELECT * FROM active_games WHERE id = 1 LIMIT 1")
    suspend fun getActiveGameSync(): GameRecordEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateGame(game: GameRecordEntity)

    @Query("DELETE FROM active_games WHERE id = 1")
    suspend fun clearActiveGame()
}
