/*
 * Declares sticker storage: batch inserts that replace clashing rows, a live list of all stickers,
 * unlocking one sticker with a time, and a one-shot read of the unlocked ones.
 */
package com.example.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.database.entity.StickerEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StickerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStickers(stickers: List<StickerEntity>)

    @Query("SELECT * FROM stickers")
    fun getAllStickers(): Flow<List<StickerEntity>>

    /**
     * An unknown stickerId matches no row and changes nothing. Unlocking the same sticker again
     * overwrites unlockedAt with the newer timestamp.
     */
    @Query("UPDATE stickers SET isUnlocked = 1, unlockedAt = :timestamp WHERE id = :stickerId")
    suspend fun unlockSticker(stickerId: String, timestamp: Long)

    @Query("SELECT * FROM stickers WHERE isUnlocked = 1")
    suspend fun getUnlockedStickersSync(): List<StickerEntity>
}
