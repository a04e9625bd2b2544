/*
 * Room entity for one row of the stickers table, keyed by a string id.
 */
package com.example.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A new sticker starts locked with a null unlockedAt unless the caller sets these fields.
 */
@Entity(tableName = "stickers")
data class StickerEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String,
    val iconName: String,
    val rarity: String,
    val unlockCriteria: String,
    val isUnlocked: Boolean = false,
    val unlockedAt: Long? = null
)
