/*
 * Describes one sticker record; unlockedAt stays null unless a value is supplied.
 */
package com.example.data.model

data class StickerEntity(
    val id: String,
    val title: String,
    val description: String,
    val iconName: String,
    val category: String,
    val unlocked: Boolean,
    val unlockedAt: Long? = null
)
