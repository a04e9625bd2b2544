package com.example.data.repository

import com.example.data.local.SudokuDao
import com.example.data.model.DailyChallengeEntity
import com.example.data.model.FirestoreGameSession
import com.example.data.model.GameSessionEntity
import com.example.data.model.GameStatsEntity
import com.example.data.model.SolvedPuzzleEntity
import com.example.data.model.StickerEntity
import com.example.data.remote.OperationType
import com.example.data.remote.handleFirestoreError
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

class SudokuRepository(private val dao: SudokuDao? = null) {

    private val db = FirebaseFirestore.getInstance()

    // Game Sessions
    fun getActiveSession(): Flow<GameSessionEntity?> = observeActiveSession()

    suspend fun getActiveSessionOnce(targetUserId: String? = null): GameSessionEntity? {
        if (isLocalOnlySession(targetUserId)) {
            return dao!!.getActiveSession().firstOrNull()
        }

        val uid = currentOrTargetUserId(targetUserId)
        val docRef = db.collection("users").document(uid).collection("sessions").document("active")
        return try {
            val snap = docRef.get().await()
            if (snap.exists()) {
                // ESTIMATE fills server timestamps that are still pending with a local estimate
                // instead of null.
                snap.toObject(FirestoreGameSession::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toEntity()
            } else {
                null
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the general catch so a cancelled coroutine is not
            // reported as a Firestore read error.
            throw e
        } catch (e: Exception) {
            handleFirestoreError(e, OperationType.GET, docRef.path)
            // The error is reported and then rethrown, so callers still see the failure.
            throw e
        }
    }

    // Daily Challenges
    fun getAllDailyChallenges(): Flow<List<DailyChallengeEntity>> = observeDailyChallenges()

    // Stickers
    fun getStickers(): Flow<List<StickerEntity>> = observeStickers()

    fun getUnlockedStickersCount(): Flow<Int> = observeStickers().map { stickers -> stickers.count { it.unlocked } }

    suspend fun initDefaultStickers() {
        val defaultList = defaultStickerCatalog()

        if (isLocalOnlySession()) {
            // Without a dao, nothing is stored.
            dao?.insertStickers(defaultList)
            return
        }

        val uid = requireUserId()
        val colRef = db.collection("users").document(uid).collection("stickers")
        try {
            val existingSnap = colRef.whereEqualTo("userId", uid).get().await()
            val existingIds = existingSnap.documents.map { it.id }.toSet()
            
            for (s in defaultList) {
                // Only stickers missing remotely are written, so an existing document keeps its
                // unlocked state.
                if (!existingIds.contains(s.id)) {
                    val docRef = colRef.document(s.id)
                    val data = mapOf(
                        "userId" to uid,
                        "title" to s.title,
                        "description" to s.description,
                        "iconName" to s.iconName,
                        "category" to s.category,
                        "unlocked" to s.unlocked,
                        "createdAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                    // Writes run one at a time; if one fails, earlier writes stay and the local
                    // insert below is skipped.
                    docRef.set(data).await()
                }
            }
            // The local copy is only filled after every remote write succeeded.
            dao?.insertStickers(defaultList)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleFirestoreError(e, OperationType.WRITE, colRef.path)
            throw e
        }
    }

    // Stats
    fun getAllStats(): Flow<List<GameStatsEntity>> = observeAllStats()

    // Solved Puzzles
    fun getAllSolvedPuzzles(): Flow<List<SolvedPuzzleEntity>> {
        val d = dao
        return if (d != null) {
            d.getAllSolvedPuzzles()
        } else {
            // With no dao, a single empty list is emitted.
            kotlinx.coroutines.flow.flowOf(emptyList())
        }
    }

    fun getSolvedPuzzlesCount(): Flow<Int> {
        val d = dao
        return if (d != null) {
            d.getSolvedPuzzlesCount()
        } else {
            // With no dao, the count is a single zero.
            kotlinx.coroutines.flow.flowOf(0)
        }
    }

}
