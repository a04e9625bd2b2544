package com.example.data.repository

import android.content.Context
import com.example.data.local.SudokuDao
import com.example.data.remote.OperationType
import com.example.data.remote.handleFirestoreError
import com.google.firebase.firestore.FirebaseFirestore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

// This file is an excerpt of the SudokuRepository class. It shows only the part that
// clears the active session, choosing between the local database and the remote store.
// Members used here but declared elsewhere in the class:
//   fun isLocalOnlySession(sessionId: String? = null): Boolean
//   private fun requireUserId(): String
class SudokuRepository(private val context: Context) {

    private val db = FirebaseFirestore.getInstance()
    private val dao = DatabaseProvider.get(context)?.sudokuDao()

    suspend fun clearActiveSession() {
        if (isLocalOnlySession()) {
            // When dao is null, nothing is cleared and the call still returns normally.
            dao?.clearActiveSession()
            return
        }
        val uid = requireUserId()
        val sessRef = db.collection("users").document(uid).collection("sessions").document("active")
        try {
            sessRef.delete().await()
        } catch (e: CancellationException) {
            // Cancellation is rethrown unreported, ahead of the general catch that would pass it
            // to handleFirestoreError.
            throw e
        } catch (e: Exception) {
            handleFirestoreError(e, OperationType.DELETE, sessRef.path)
            throw e
        }
        // Runs only after the remote delete succeeded; if that delete throws, the local session is
        // left in place.
        try {
            dao?.clearActiveSession()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A local failure is reported like a Firestore failure and propagated
            handleFirestoreError(e, OperationType.DELETE, sessRef.path)
            throw e
        }
    }
}
