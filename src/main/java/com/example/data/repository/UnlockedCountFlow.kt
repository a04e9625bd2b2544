/*
 * Exposes a sticker-list flow as a flow of unlocked counts by routing upstream values through
 * UnlockedCountCollector.
 */
package com.example.data.repository

import com.example.data.model.StickerEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnlockedCountFlow(
    private val upstream: Flow<List<StickerEntity>>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect call wraps its own collector and collects upstream anew.
        upstream.collect(UnlockedCountCollector(collector))
    }
}
