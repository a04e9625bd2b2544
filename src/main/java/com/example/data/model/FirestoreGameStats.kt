/*
 * Maps one difficulty's statistics document from Firestore into the local GameStatsEntity. The
 * document id fills id, and the defaults let Firestore build an instance from any document.
 */
package com.example.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

/**
 * Unknown fields are ignored. toEntity carries only the counters and times, dropping userId, id
 * and both timestamps.
 */
@IgnoreExtraProperties
data class FirestoreGameStats(
    @DocumentId val id: String = "",
    val userId: String = "",
    val difficulty: String = "EASY",
    val gamesPlayed: Int = 0,
    val gamesWon: Int = 0,
    val bestTimeSeconds: Long = 0,
    val totalTimeSeconds: Long = 0,
    val winStreak: Int = 0,
    val perfectGames: Int = 0,
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
) {
    /**
     * A blank difficulty falls back to the document id.
     */
    fun toEntity(): GameStatsEntity = GameStatsEntity(
        difficulty = if (difficulty.isNotBlank()) difficulty else id,
        gamesPlayed = gamesPlayed,
        gamesWon = gamesWon,
        bestTimeSeconds = bestTimeSeconds,
        totalTimeSeconds = totalTimeSeconds,
        winStreak = winStreak,
        perfectGames = perfectGames
    )
}
