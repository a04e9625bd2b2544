/*
 * Adapts a downstream Int collector to receive sticker lists and pass on each list's unlocked
 * count.
 */
package com.example.data.repository

import com.example.data.model.StickerEntity
import kotlinx.coroutines.flow.FlowCollector

class UnlockedCountCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<List<StickerEntity>> {
    override suspend fun emit(value: List<StickerEntity>) {
        // An empty list still emits 0.
        downstream.emit(value.count { it.unlocked })
    }
}
