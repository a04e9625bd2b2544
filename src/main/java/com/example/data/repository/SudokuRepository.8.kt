package com.example.data.repository

import com.example.data.local.SudokuDao
import com.example.data.model.DailyChallengeEntity
import com.example.data.remote.OperationType
import com.example.data.remote.handleFirestoreError
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

class SudokuRepository(
    private val db: FirebaseFirestore,
    private val dao: SudokuDao?
) {

    // --- Daily Challenge ---
    // Saves a daily challenge result locally for local-only sessions, otherwise to Firestore and then to the local cache.
    suspend fun completeDailyChallenge(
        dateString: String,
        difficulty: String,
        timeSeconds: Long,
        mistakes: Int,
        stars: Int
    ) {
        if (isLocalOnlySession()) {
            // With a null dao, a local-only result is not stored anywhere.
            dao?.saveDailyChallenge(
                DailyChallengeEntity(
                    dateString,
                    difficulty,
                    true,
                    timeSeconds,
                    mistakes,
                    stars,
                    System.currentTimeMillis()
                )
            )
            return
        }

        val userId = requireUserId()
        // There is one document per user and date, so completing the same date again overwrites
        // the earlier result.
        val docRef = db.collection("users").document(userId).collection("daily_challenges").document(dateString)
        try {
            val doc = docRef.get().await()
            // An existing document is updated, which keeps its createdAt and userId; createdAt is
            // only set when the document is first created.
            if (doc.exists()) {
                docRef.update(
                    mapOf(
                        "difficulty" to difficulty,
                        "completed" to true,
                        "timeSpentSeconds" to timeSeconds,
                        "mistakes" to mistakes,
                        "starsAwarded" to stars,
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                ).await()
            } else {
                docRef.set(
                    mapOf(
                        "userId" to userId,
                        "dateString" to dateString,
                        "difficulty" to difficulty,
                        "completed" to true,
                        "timeSpentSeconds" to timeSeconds,
                        "mistakes" to mistakes,
                        "starsAwarded" to stars,
                        "createdAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                ).await()
            }

            // Mirror to local cache
            dao?.saveDailyChallenge(
                DailyChallengeEntity(
                    dateString,
                    difficulty,
                    true,
                    timeSeconds,
                    mistakes,
                    stars,
                    System.currentTimeMillis()
                )
            )
        } catch (e: Exception) {
            // Coroutine cancellation is rethrown before handleFirestoreError so a cancelled call
            // is not reported as a Firestore write failure.
            if (e is CancellationException) {
                throw e
            }
            handleFirestoreError(e, OperationType.WRITE, docRef.path)
            // The error is rethrown after handling, so callers see the failure and the local cache
            // is not written when the remote write fails.
            throw e
        }
    }

}
