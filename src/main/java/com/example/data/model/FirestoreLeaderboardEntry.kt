/*
 * Describes one leaderboard row as stored in Firestore; every property has a default so Firestore
 * can build it without constructor arguments.
 */
package com.example.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

/**
 * Fields in stored documents with no matching property are skipped on read; a null updatedAt is
 * filled by the server on write.
 */
@IgnoreExtraProperties
data class FirestoreLeaderboardEntry(
    @DocumentId val id: String = "",
    val userId: String = "",
    val username: String = "",
    val score: Int = 0,
    val gamesWon: Int = 0,
    val winStreak: Int = 0,
    val bestTimeSeconds: Long = 0L,
    val bestTime: String = "--:--",
    val title: String = "Obsidian Solver",
    @ServerTimestamp val updatedAt: Timestamp? = null
)
