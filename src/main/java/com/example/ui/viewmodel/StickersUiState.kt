/*
 * Holds the sticker list with unlocked and total counts and an optional error.
 */
package com.example.ui.viewmodel

import com.example.data.model.StickerEntity

data class StickersUiState(
    val stickers: List<StickerEntity> = emptyList(),
    val unlockedCount: Int = 0,
    val totalCount: Int = 0,
    val errorMessage: String? = null
)
