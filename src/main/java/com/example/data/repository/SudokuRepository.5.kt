package com.example.data.repository

import com.example.data.local.SudokuDao
import com.example.data.model.GameSessionEntity
import com.example.data.remote.OperationType
import com.example.data.remote.handleFirestoreError
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

// Members used here but declared in other parts of the class:
//   fun isLocalOnlySession(s: String? = null): Boolean
//   private fun requireUserId(): String
class SudokuRepository(
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val dao: SudokuDao? = null
) {
    // ==========================================
    // Active Session Management
    // ==========================================

    // Saves the active game session either to the local database only, or to Firestore and then
    // to the local database.
    suspend fun saveActiveSession(
        difficulty: String,
        timerSeconds: Long,
        mistakes: Int,
        isPaused: Boolean,
        isDaily: Boolean,
        boardData: String,
        solutionData: String,
        notesData: String
    ) {
        // Blank or whitespace-only board and solution strings are swapped for fixed placeholders
        // so a stored session never holds a blank value. Notes are stored as given, even when
        // blank.
        val validBoard = boardData.takeIf { s -> s.isNotBlank() } ?: "0:0:0"
        val validSolution = solutionData.takeIf { s -> s.isNotBlank() } ?: "1"

        // Local-only mode never touches Firestore. With no dao, nothing is saved and the call
        // still returns normally.
        if (isLocalOnlySession()) {
            // ✅ LOCAL ONLY MODE
            dao?.saveActiveSession(
                GameSessionEntity(
                    id = 1,
                    difficulty = difficulty,
                    timerSeconds = timerSeconds,
                    mistakes = mistakes,
                    isPaused = isPaused,
                    isDailyChallenge = isDaily,
                    boardData = validBoard,
                    solutionData = validSolution,
                    notesData = notesData,
                    lastUpdated = System.currentTimeMillis()
                )
            )
            return
        }

        // This runs outside the try, so a failure here is not passed to handleFirestoreError.
        val uid = requireUserId()
        // Each user has one "active" document, so every save replaces the previous session, just
        // as local id 1 does.
        val docRef = db.collection("users").document(uid)
            .collection("sessions").document("active")

        try {
            // Reading first lets later saves keep the original userId and createdAt. Only the
            // first save writes them.
            val doc = docRef.get().await()
            if (doc.exists()) {
                val updateData = mapOf(
                    "difficulty" to difficulty,
                    "timerSeconds" to timerSeconds,
                    "mistakes" to mistakes,
                    "isPaused" to isPaused,
                    "isDaily" to isDaily,
                    "boardData" to validBoard,
                    "solutionData" to validSolution,
                    "notesData" to notesData,
                    "updatedAt" to FieldValue.serverTimestamp()
                )
                docRef.update(updateData).await()
            } else {
                val newData = mapOf(
                    "userId" to uid,
                    "difficulty" to difficulty,
                    "timerSeconds" to timerSeconds,
                    "mistakes" to mistakes,
                    "isPaused" to isPaused,
                    "isDaily" to isDaily,
                    "boardData" to validBoard,
                    "solutionData" to validSolution,
                    "notesData" to notesData,
                    "createdAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )
                docRef.set(newData).await()
            }

            // Also save to the local database
            dao?.saveActiveSession(
                GameSessionEntity(
                    id = 1,
                    difficulty = difficulty,
                    timerSeconds = timerSeconds,
                    mistakes = mistakes,
                    isPaused = isPaused,
                    isDailyChallenge = isDaily,
                    boardData = validBoard,
                    solutionData = validSolution,
                    notesData = notesData,
                    lastUpdated = System.currentTimeMillis()
                )
            )
        } catch (e: CancellationException) {
            // Rethrown untouched so coroutine cancellation is not reported as a write error.
            throw e
        } catch (e: Exception) {
            // The local copy is written only after Firestore succeeds. A dao failure also lands
            // here and is reported with the Firestore path.
            handleFirestoreError(e, OperationType.WRITE, docRef.path)
            throw e
        }
    }

}
