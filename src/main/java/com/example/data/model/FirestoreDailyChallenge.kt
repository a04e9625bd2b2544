/*
 * Maps a daily challenge document in Firestore and converts it into the local
 * DailyChallengeEntity. Every parameter has a default, so the Firestore mapper can build instances
 * without arguments. The document ID fills id, and the server sets both timestamps on write.
 */
package com.example.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

/**
 * Fields in the document that this class lacks are ignored when reading.
 */
@IgnoreExtraProperties
data class FirestoreDailyChallenge(
    @DocumentId
    val id: String = "",
    val userId: String = "",
    val dateString: String = "",
    val difficulty: String = Difficulty.DAILY.name,
    val completed: Boolean = false,
    val timeSpentSeconds: Long = 0L,
    val mistakes: Int = 0,
    val starsAwarded: Int = 0,
    @ServerTimestamp
    val createdAt: Timestamp? = null,
    @ServerTimestamp
    val updatedAt: Timestamp? = null
) {
    fun toEntity(): DailyChallengeEntity {
        // A blank dateString falls back to the document ID. completedAt takes updatedAt in epoch
        // milliseconds, else createdAt, else null. userId is dropped.
        return DailyChallengeEntity(
            dateString = dateString.ifBlank { id },
            difficulty = difficulty,
            completed = completed,
            timeSpentSeconds = timeSpentSeconds,
            mistakes = mistakes,
            starsAwarded = starsAwarded,
            completedAt = updatedAt?.toDate()?.time ?: createdAt?.toDate()?.time
        )
    }
}
