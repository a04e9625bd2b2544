/*
 * Maps a saved game session between its Firestore document and the local GameSessionEntity. Every
 * constructor parameter has a default, which lets Firestore build the object from a document.
 * toEntity converts a fetched document for local storage, and toCreateMap builds the field map for
 * a write with server-side timestamps.
 */
package com.example.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import com.google.firebase.firestore.ServerTimestamp

/**
 * Document fields without a matching property are ignored. The PropertyName pairs keep the stored
 * names "isPaused" and "isDaily" rather than the bean-style names Firestore would otherwise derive
 * from the getters.
 */
@IgnoreExtraProperties
data class FirestoreGameSession(
    @DocumentId val id: String = "active",
    val userId: String = "",
    val difficulty: String = "EASY",
    val timerSeconds: Long = 0,
    val mistakes: Int = 0,
    @get:PropertyName("isPaused") @set:PropertyName("isPaused") var isPaused: Boolean = false,
    @get:PropertyName("isDaily") @set:PropertyName("isDaily") var isDaily: Boolean = false,
    val boardData: String = "0:0:0",
    val solutionData: String = "1",
    val notesData: String = "",
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
) {
    /**
     * The entity id is always 1, whatever the document id. userId is dropped. lastUpdated prefers
     * updatedAt, then createdAt, and falls back to the current time when both are null.
     */
    fun toEntity(): GameSessionEntity = GameSessionEntity(
        id = 1,
        difficulty = difficulty,
        timerSeconds = timerSeconds,
        mistakes = mistakes,
        isPaused = isPaused,
        isDaily = isDaily,
        boardData = boardData,
        solutionData = solutionData,
        notesData = notesData,
        lastUpdated = (updatedAt ?: createdAt)?.toDate()?.time ?: System.currentTimeMillis()
    )

    /**
     * The uid argument is written instead of the userId property. An existing createdAt is kept,
     * and otherwise the server fills it in, while updatedAt is always set by the server. The
     * document id is not part of the map.
     */
    fun toCreateMap(uid: String): Map<String, Any> {
        return mapOf(
            "userId" to uid,
            "difficulty" to difficulty,
            "timerSeconds" to timerSeconds,
            "mistakes" to mistakes,
            "isPaused" to isPaused,
            "isDaily" to isDaily,
            "boardData" to boardData,
            "solutionData" to solutionData,
            "notesData" to notesData,
            "createdAt" to (createdAt ?: FieldValue.serverTimestamp()),
            "updatedAt" to FieldValue.serverTimestamp()
        )
    }
}
