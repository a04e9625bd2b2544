package com.example.data.repository

import com.example.data.local.SudokuDao
import com.example.data.model.DailyChallengeEntity
import com.example.data.model.FirestoreDailyChallenge
import com.example.data.model.FirestoreGameSession
import com.example.data.model.FirestoreGameStats
import com.example.data.model.FirestoreSticker
import com.example.data.model.GameSessionEntity
import com.example.data.model.GameStatsEntity
import com.example.data.model.StickerEntity
import com.example.data.remote.handleFirestoreError
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

// Flows that observe the active session, daily challenges, stickers and game stats, reading from
// Firestore for remote sessions or from the local DAO otherwise.
class SudokuRepository(
    private val db: FirebaseFirestore,
    private val dao: SudokuDao? = null
) {
    // ---- Getters / Observers ----
    fun observeActiveSession(targetUserId: String? = null): Flow<GameSessionEntity?> {
        // In the local-only case dao must be non-null; otherwise the !! throws a
        // NullPointerException before any flow is returned.
        if (isLocalOnlySession(targetUserId)) {
            return dao!!.getActiveSession()
        }

        return callbackFlow {
            // The uid is resolved inside the cold flow, so it is read again each time the flow is
            // collected, not when this method is called.
            val uid = currentOrTargetUserId(targetUserId)
            val docRef = db.collection("users").document(uid).collection("sessions").document("active")
            
            val registration = docRef.addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, com.example.data.remote.OperationType.GET, docRef.path)
                    // Closing with the error ends the flow, and collectors receive this exception.
                    // awaitClose still runs and removes the listener.
                    close(error)
                    return@addSnapshotListener
                }
                
                // A missing document emits null, so collectors learn there is no active session
                // instead of waiting for a value.
                val entity = if (snapshot != null && snapshot.exists()) {
                    // ESTIMATE fills server timestamps that are still pending with a local
                    // estimate instead of null.
                    snapshot.toObject(FirestoreGameSession::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toEntity()
                } else {
                    null
                }
                // trySend is used because the listener callback cannot suspend, and its result is
                // ignored.
                trySend(entity)
            }
            // This keeps the producer alive until the collector cancels or the flow is closed,
            // then detaches the listener.
            awaitClose { registration.remove() }
        }
    }

    fun observeDailyChallenges(targetUserId: String? = null): Flow<List<DailyChallengeEntity>> {
        if (isLocalOnlySession(targetUserId)) {
            return dao!!.getAllDailyChallenges()
        }

        return callbackFlow {
            val uid = currentOrTargetUserId(targetUserId)
            val colRef = db.collection("users").document(uid).collection("daily_challenges")
            
            // Only documents whose userId field equals uid are included.
            val registration = colRef.whereEqualTo("userId", uid).addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, com.example.data.remote.OperationType.LIST, colRef.path)
                    close(error)
                    return@addSnapshotListener
                }
                
                // Documents that fail to map are skipped. A null snapshot yields an empty list,
                // and results are ordered newest date first.
                val list = snapshot?.documents?.mapNotNull { doc ->
                    doc.toObject(FirestoreDailyChallenge::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toEntity()
                }?.sortedByDescending { it.date } ?: emptyList()
                trySend(list)
            }
            awaitClose { registration.remove() }
        }
    }

    fun observeStickers(targetUserId: String? = null): Flow<List<StickerEntity>> {
        if (isLocalOnlySession(targetUserId)) {
            return dao!!.getAllStickers()
        }

        return callbackFlow {
            val uid = currentOrTargetUserId(targetUserId)
            val colRef = db.collection("users").document(uid).collection("stickers")
            
            val registration = colRef.whereEqualTo("userId", uid).addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, com.example.data.remote.OperationType.LIST, colRef.path)
                    close(error)
                    return@addSnapshotListener
                }
                
                val list = snapshot?.documents?.mapNotNull { doc ->
                    doc.toObject(FirestoreSticker::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toEntity()
                } ?: emptyList()
                trySend(list)
            }
            awaitClose { registration.remove() }
        }
    }

    fun observeAllStats(targetUserId: String? = null): Flow<List<GameStatsEntity>> {
        if (isLocalOnlySession(targetUserId)) {
            return dao!!.getAllStats()
        }

        return callbackFlow {
            val uid = currentOrTargetUserId(targetUserId)
            val colRef = db.collection("users").document(uid).collection("game_stats")
            
            val registration = colRef.whereEqualTo("userId", uid).addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, com.example.data.remote.OperationType.LIST, colRef.path)
                    close(error)
                    return@addSnapshotListener
                }
                
                val list = snapshot?.documents?.mapNotNull { doc ->
                    doc.toObject(FirestoreGameStats::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toEntity()
                } ?: emptyList()
                trySend(list)
            }
            awaitClose { registration.remove() }
        }
    }

}
