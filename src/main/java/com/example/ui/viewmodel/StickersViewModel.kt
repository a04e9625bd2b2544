/*
 * Exposes the sticker collection as a StateFlow. The repository's sticker stream is mapped to a
 * state with unlocked and total counts, and failures are replaced by a default-catalog state.
 */
package com.example.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.SudokuRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Sticker collection backed by [SudokuRepository]:
 * - Falls back to the default sticker catalog when the stored list is empty or fails to load
 */
class StickersViewModel(
    repository: SudokuRepository,
) : ViewModel() {

    /**
     * Upstream collection stays active for 5 seconds after the last subscriber leaves, so brief
     * gaps don't restart the repository stream; until the first emission, subscribers see the
     * default catalog.
     */
    val uiState: StateFlow<StickersUiState> = repository.getStickers()
        .map { list ->
            val effective = list.ifEmpty { SudokuRepository.defaultStickerCatalog() }
            // Example: three stored stickers with one unlocked give unlockedCount 1 and totalCount
            // 3.
            StickersUiState(
                stickers = effective,
                unlockedCount = effective.count { it.unlocked },
                totalCount = effective.size,
            )
        }
        .catch { e ->
            Log.w("StickersViewModel", "Error observing stickers", e)
            // After this one emission the upstream flow ends, so later repository changes are
            // missed until sharing restarts.
            val fallback = SudokuRepository.defaultStickerCatalog()
            emit(
                StickersUiState(
                    stickers = fallback,
                    unlockedCount = 0,
                    totalCount = fallback.size,
                    errorMessage = e.localizedMessage,
                )
            )
        }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            StickersUiState(
                stickers = SudokuRepository.defaultStickerCatalog(),
                totalCount = SudokuRepository.defaultStickerCatalog().size,
            )
        )
}
