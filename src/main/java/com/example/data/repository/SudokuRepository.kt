/*
 * Keeps a Sudoku player's progress in three stores: SharedPreferences for the public username,
 * running total score and overall win streak; Firestore documents under users/{uid} plus a shared
 * leaderboard collection; and an optional DAO. Most reads and writes first ask isLocalOnlySession,
 * which sends signed-out players who have a DAO straight to the DAO and everyone else to
 * Firestore. On the Firestore side, writes read the document, then update or create it, then
 * mirror the result into the DAO. recordGameFinished drives the main path: it advances the streak,
 * scores the game, banks the points, updates per-difficulty stats, unlocks stickers and finally
 * calls syncLeaderboardEntry. Firestore errors go through handleFirestoreError and are rethrown,
 * except in the leaderboard code, which falls back or swallows them.
 */
package com.example.data.repository

import android.content.Context
import com.example.R
import com.example.data.local.SudokuDao
import com.example.data.model.DailyChallengeEntity
import com.example.data.model.FirestoreDailyChallenge
import com.example.data.model.FirestoreGameSession
import com.example.data.model.FirestoreGameStats
import com.example.data.model.FirestoreSticker
import com.example.data.model.GameSessionEntity
import com.example.data.model.GameStatsEntity
import com.example.data.model.SolvedPuzzleEntity
import com.example.data.model.StickerEntity
import com.example.data.remote.OperationType
import com.example.data.remote.handleFirestoreError
import com.example.logic.Difficulty
import com.example.logic.ScoreResult
import com.example.logic.SudokuScoring
import com.example.ui.viewmodel.LeaderboardEntry
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

/**
 * Only Firestore is required. Without dao the local-only branch is never taken and the
 * solved-puzzle flows are empty. Without context every SharedPreferences read yields its default
 * and every preference write is skipped.
 */
class SudokuRepository(private val db: FirebaseFirestore, private val dao: SudokuDao? = null, private val context: Context? = null) {
    /**
     * Builds the Firestore instance for the database id held in the string resources. It keeps
     * only the application context, so the repository does not hold on to an Activity passed in.
     */
    constructor(context: Context, dao: SudokuDao? = null) : this(
        FirebaseFirestore.getInstance(context.applicationContext.getString(R.string.firestore_database_id)),
        dao,
        context.applicationContext
    )

    /**
     * A getter rather than a stored value, so every check sees the current sign-in state; signing
     * in or out changes which branch later calls take.
     */
    private val auth: FirebaseAuth get() = Firebase.auth

    /**
     * True only for the app's own data (no targetUserId) while nobody is signed in and a DAO
     * exists. A signed-out user without a DAO therefore takes the Firestore branches, where
     * requireUserId throws and currentOrTargetUserId yields the fixed "unauthenticated" id.
     */
    private fun isLocalOnlySession(targetUserId: String? = null): Boolean {
        return targetUserId == null && auth.currentUser == null && dao != null
    }

    /**
     * Every caller invokes this before its try block, so the IllegalStateException reaches the
     * caller directly without passing through handleFirestoreError.
     */
    private fun requireUserId(): String {
        return auth.currentUser?.uid ?: throw IllegalStateException("User must be signed in with Google before accessing Firestore.")
    }

    /**
     * Lets observers read another user's documents when a targetUserId is given; otherwise it uses
     * the signed-in uid and then a fixed document id, so the path is never null.
     */
    private fun currentOrTargetUserId(targetUserId: String?): String {
        return targetUserId ?: auth.currentUser?.uid ?: "unauthenticated"
    }

    // ========== PUBLIC IDENTITY (USERNAME & SCORE) ==========

    fun getPublicUsername(): String {
        // A saved name always wins over the account name; a blank saved value counts as absent.
        val prefs = context?.getSharedPreferences("obsidian_sudoku_settings", Context.MODE_PRIVATE)
        val saved = prefs?.getString("key_public_username", null)
        if (!saved.isNullOrBlank()) return saved

        // Default fallback if auth has a name
        val currentGoogleName = auth.currentUser?.displayName
        if (!currentGoogleName.isNullOrBlank()) {
            // Keeps only ASCII letters, digits and underscores, then cuts to 18 characters, so
            // "Sudoku Fan 7!" becomes "SudokuFan7". A name made only of other characters ends up
            // blank and falls through to the last step.
            val sanitized = currentGoogleName.replace(Regex("[^a-zA-Z0-9_]"), "").take(18)
            if (sanitized.isNotBlank()) return sanitized
        }
        // Last resort: "Solver_" plus the first four uid characters, or "Solver_User" when nobody
        // is signed in.
        return "Solver_" + (auth.currentUser?.uid?.take(4) ?: "User")
    }

    suspend fun setPublicUsername(newUsername: String) {
        // Trims, then cuts to 24 characters, with no character filter and a longer limit than the
        // 18 used for account names. A blank result changes nothing and triggers no upload; with
        // no context the name is still uploaded but not saved.
        val trimmed = newUsername.trim().take(24)
        if (trimmed.isNotBlank()) {
            context?.getSharedPreferences("obsidian_sudoku_settings", Context.MODE_PRIVATE)
                ?.edit()
                ?.putString("key_public_username", trimmed)
                ?.apply()

            // Push the new name to the cloud leaderboard listing
            syncLeaderboardEntry(trimmed)
        }
    }

    /**
     * Reads the running score that addScore maintains; 0 when nothing is stored or there is no
     * context.
     */
    fun getUserTotalScore(): Int {
        val prefs = context?.getSharedPreferences("obsidian_sudoku_settings", Context.MODE_PRIVATE)
        return prefs?.getInt("key_user_total_score", 0) ?: 0
    }

    /**
     * Seeded once from preferences at construction. Afterwards only addScore pushes new values, so
     * preference edits made anywhere else do not reach collectors.
     */
    private val _userTotalScoreFlow = MutableStateFlow(getUserTotalScore())
    val userTotalScoreFlow: StateFlow<Int> = _userTotalScoreFlow.asStateFlow()

    fun addScore(points: Int): Int {
        val prefs = context?.getSharedPreferences("obsidian_sudoku_settings", Context.MODE_PRIVATE)
        val current = prefs?.getInt("key_user_total_score", 0) ?: 0
        // Clamps the total at zero, so a penalty can't push it negative: a stored 40 with points
        // of -100 gives 0.
        val updated = (current + points).coerceAtLeast(0)

        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value. An immediate getUserTotalScore and the flow below therefore agree at once.
        prefs?.edit()
            ?.putInt("key_user_total_score", updated)
            ?.apply()

        _userTotalScoreFlow.value = updated
        return updated
    }

    // ========== OVERALL STREAK ENGINE ==========

    fun getOverallStreak(): Int {
        // Reports the stored streak only while it is still alive, without changing storage. A win
        // today or yesterday keeps it, at least 1; a player who never won gets the stored count;
        // anything older reads as 0. For example, a stored 5 with a last win two days back returns
        // 0.
        val prefs = context?.getSharedPreferences("obsidian_sudoku_settings", Context.MODE_PRIVATE)
        val today = getTodayDateString()
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, -1)
        // Dates use the device's default time zone and a US locale, so these yyyy-MM-dd strings
        // compare equal to those from getTodayDateString.
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)

        val lastWonDate = prefs?.getString("key_last_won_date", "") ?: ""
        val currentStreak = prefs?.getInt("key_overall_streak", 0) ?: 0

        return if (lastWonDate == today || lastWonDate == yesterday) {
            currentStreak.coerceAtLeast(1)
        } else if (lastWonDate.isBlank()) {
            currentStreak
        } else {
            // Last win is older than yesterday: the streak is broken
            0
        }
    }

    /**
     * Advances the streak for a win. A last win yesterday adds one, a second win today keeps the
     * count (at least 1), and any other gap restarts at 1. A stored 4 with a last win yesterday
     * yields 5 and stamps today as the last win date.
     */
    private fun updateOverallStreakOnWin(): Int {
        val prefs = context?.getSharedPreferences("obsidian_sudoku_settings", Context.MODE_PRIVATE)
        val today = getTodayDateString()
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, -1)
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)

        val lastWonDate = prefs?.getString("key_last_won_date", "") ?: ""
        val currentStreak = prefs?.getInt("key_overall_streak", 0) ?: 0

        val newStreak = if (lastWonDate == yesterday) {
            currentStreak + 1
        } else if (lastWonDate == today) {
            if (currentStreak > 0) currentStreak else 1
        } else {
            1
        }

        // Streak and date go into one editor, so getOverallStreak never reads a new count paired
        // with an old date.
        prefs?.edit()
            ?.putInt("key_overall_streak", newStreak)
            ?.putString("key_last_won_date", today)
            ?.apply()
        return newStreak
    }

    // ========== REAL-TIME DYNAMIC LEADERBOARD ==========

    fun observeLeaderboard(): Flow<List<LeaderboardEntry>> = callbackFlow {
        // Builds an offline board of six fixed rivals plus the player, re-sorted by score and
        // re-ranked. With no banked score the player's score comes from the streak: streak 2 gives
        // 2*150+450 = 750, which ranks seventh, below 980.
        fun fallbackList(): List<LeaderboardEntry> {
            val myName = getPublicUsername()
            val myStreak = getOverallStreak()
            val currentTotal = getUserTotalScore()
            val userScore = if (currentTotal > 0) currentTotal else (myStreak * 150 + 450).coerceAtLeast(300)

            return listOf(
                LeaderboardEntry(1, "Aetherius", "Grandmaster", 3850, "02:14", false),
                LeaderboardEntry(2, "Vespera", "Void Sovereign", 3120, "02:45", false),
                LeaderboardEntry(3, myName, "Obsidian Solver", userScore, if (myStreak > 0) "02:50" else "--:--", true),
                LeaderboardEntry(4, "Kaelen", "Cipher Adept", 2250, "03:12", false),
                LeaderboardEntry(5, "Nyx_99", "Grid Sentinel", 1840, "03:55", false),
                LeaderboardEntry(6, "Solaris", "Pencil Artisan", 1430, "04:10", false),
                LeaderboardEntry(7, "Zephyr", "Rift Seeker", 980, "05:02", false)
            ).sortedByDescending { it.score }.mapIndexed { index, entry ->
                entry.copy(rank = index + 1)
            }
        }

        val leaderboardRef = db.collection("leaderboard")
        // Captured once when collection starts, so a later sign-in or sign-out doesn't change
        // which row is flagged until the flow is collected again.
        val currentUid = auth.currentUser?.uid

        // Signed-out users only get the local fallback board
        if (auth.currentUser == null) {
            // Emits the offline board once, then suspends until the collector cancels; a
            // callbackFlow block that returns without awaitClose fails.
            trySend(fallbackList())
            awaitClose { }
            return@callbackFlow
        }

        // Fetches only the top 50 documents by score. Rank is the position in that order, so ranks
        // run from 1 to at most 50, and tied scores keep the order Firestore returns.
        val listener = leaderboardRef
            .orderBy("score", Query.Direction.DESCENDING)
            .limit(50)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Listener errors send the offline board instead of ending the flow, unlike
                    // the observe methods below.
                    trySend(fallbackList())
                    return@addSnapshotListener
                }

                if (snapshot != null && !snapshot.isEmpty) {
                    var hasCurrentUserInList = false
                    val remoteList = snapshot.documents.mapIndexed { index, doc ->
                        val userId = doc.getString("userId") ?: doc.id
                        val username = doc.getString("username") ?: "Solver_${userId.take(4)}"
                        val score = doc.getLong("score")?.toInt() ?: 0
                        val bestTime = doc.getString("bestTime") ?: "--:--"
                        val title = doc.getString("title") ?: "Obsidian Solver"

                        val isCurrent = currentUid != null && (userId == currentUid || doc.id == currentUid)
                        if (isCurrent) hasCurrentUserInList = true

                        LeaderboardEntry(
                            rank = index + 1,
                            name = username,
                            title = title,
                            score = score,
                            bestTime = bestTime,
                            isCurrentUser = isCurrent
                        )
                    }.toMutableList()

                    // Stub the current player entry if they haven't synced yet
                    if (!hasCurrentUserInList && currentUid != null) {
                        val myName = getPublicUsername()
                        val myStreak = getOverallStreak()
                        val totalScore = getUserTotalScore()
                        // Uses a different streak formula than the offline board, with no floor:
                        // streak 2 gives 2*150+100 = 400 when no score is banked.
                        val userScore = if (totalScore > 0) totalScore else (myStreak * 150 + 100)

                        // The player's row is appended after the remote rows without re-sorting,
                        // ranked size+1 (51 when 50 rows came back), whatever its score.
                        remoteList.add(
                            LeaderboardEntry(
                                rank = remoteList.size + 1,
                                name = myName,
                                title = "Obsidian Solver",
                                score = userScore,
                                bestTime = "--:--",
                                isCurrentUser = true
                            )
                        )
                    }

                    trySend(remoteList)
                } else {
                    // An empty collection is handled like an error and yields the offline board.
                    trySend(fallbackList())
                }
            }

        // Removing the listener on cancellation stops Firestore updates once nobody collects.
        awaitClose { listener.remove() }
    }

    // Recalculates the signed-in user's leaderboard entry from their game statistics
    // and writes it to Firestore; failures are swallowed.
    suspend fun syncLeaderboardEntry(
        overrideUsername: String? = null
    ) {
        val currentUser = auth.currentUser
        // Signed-out players have no leaderboard document, so nothing is written and no error is
        // raised.
        val uid = currentUser?.uid ?: return

        // Use the override if given, else the public username
        val usernameToUpload = overrideUsername ?: getPublicUsername()

        // One leaderboard document per player, keyed by uid, which is what lets observeLeaderboard
        // match rows by document id.
        val docRef = db.collection("leaderboard").document(uid)
        
        // Compute statistics from the remote Firestore documents
        val remoteStatsList = try {
            // Reads every game_stats document, one per difficulty. Documents that convert to null
            // are dropped, and any exception in the read or conversion counts as no stats at all.
            db.collection("users").document(uid).collection("game_stats").get().await().documents.mapNotNull {
                it.toObject(FirestoreGameStats::class.java)?.toEntity()
            }
        } catch (_: Exception) { emptyList() }

        val totalGamesWon = remoteStatsList.sumOf { it.gamesWon }
        val perfectGamesCount = remoteStatsList.sumOf { it.perfectGames }
        val activeStreak = getOverallStreak()
        // The best time is the smallest positive per-difficulty best, since 0 means no win yet.
        // 125 seconds formats as "02:05"; with no positive time the text is "--:--" and
        // bestTimeSeconds uploads 0.
        val recordTimeSec = remoteStatsList.filter { it.bestTimeSeconds > 0 }.minOfOrNull { it.bestTimeSeconds } ?: 0L
        val formattedTime = if (recordTimeSec > 0) {
            val m = recordTimeSec / 60
            val s = recordTimeSec % 60
            String.format(Locale.US, "%02d:%02d", m, s)
        } else "--:--"

        // Takes the larger of the banked score and a stats-based estimate, never below 100. With 3
        // wins, 1 perfect game and streak 2 the estimate is 600+250+150 = 1000, so a banked 800
        // uploads 1000.
        val totalScore = maxOf(getUserTotalScore(), (totalGamesWon * 200) + (perfectGamesCount * 250) + (activeStreak * 75)).coerceAtLeast(100)

        // Bands are checked from the top down, so the first match is the highest band reached;
        // 1000 falls in the 500 band, "Cipher Adept".
        val title = when {
            totalScore >= 5000 -> "Grandmaster"
            totalScore >= 3000 -> "Void Sovereign"
            totalScore >= 1500 -> "Grid Sentinel"
            totalScore >= 500 -> "Cipher Adept"
            else -> "Obsidian Initiate"
        }

        // Reads first to choose between update and set. An update keeps the userId written at
        // creation, while set adds it for a new document. The read and write are separate calls,
        // and a failure in either is ignored.
        try {
            val snapshot = docRef.get().await()
            if (snapshot.exists()) {
                docRef.update(
                    mapOf(
                        "username" to usernameToUpload,
                        "score" to totalScore,
                        "gamesWon" to totalGamesWon,
                        "winStreak" to activeStreak,
                        "bestTimeSeconds" to recordTimeSec,
                        "bestTime" to formattedTime,
                        "title" to title,
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                ).await()
            } else {
                docRef.set(
                    mapOf(
                        "userId" to uid,
                        "username" to usernameToUpload,
                        "score" to totalScore,
                        "gamesWon" to totalGamesWon,
                        "winStreak" to activeStreak,
                        "bestTimeSeconds" to recordTimeSec,
                        "bestTime" to formattedTime,
                        "title" to title,
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                ).await()
            }
        } catch (_: Exception) {}
    }

    // Flows that observe the active session, daily challenges, stickers and game stats, reading from
    // Firestore for remote sessions or from the local DAO otherwise.
    // ---- Getters / Observers ----
    fun observeActiveSession(targetUserId: String? = null): Flow<GameSessionEntity?> {
        // Local-only players get the DAO's own flow; the !! holds because isLocalOnlySession
        // already required a DAO.
        if (isLocalOnlySession(targetUserId)) {
            return dao!!.getActiveSession()
        }

        return callbackFlow {
            val uid = currentOrTargetUserId(targetUserId)
            // One fixed document, "active", per user holds the game in progress; saveActiveSession
            // and clearActiveSession use the same path.
            val docRef = db.collection("users").document(uid).collection("sessions").document("active")
            
            val registration = docRef.addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, OperationType.GET, docRef.path)
                    // The error is reported and then ends the flow with that exception, so
                    // collectors must catch it or collect again.
                    close(error)
                    return@addSnapshotListener
                }
                
                // ESTIMATE fills server timestamps that are not yet confirmed with a local
                // estimate instead of null, so a document just written still converts. A missing
                // document emits null rather than nothing.
                val entity = if (snapshot != null && snapshot.exists()) {
                    snapshot.toObject(FirestoreGameSession::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toEntity()
                } else {
                    null
                }
                trySend(entity)
            }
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
            
            // Filters on the userId field as well as the path, so only documents stamped with this
            // uid are returned.
            val registration = colRef.whereEqualTo("userId", uid).addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, OperationType.LIST, colRef.path)
                    close(error)
                    return@addSnapshotListener
                }
                
                val list = snapshot?.documents?.mapNotNull { doc ->
                    doc.toObject(FirestoreDailyChallenge::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toEntity()
                }?.sortedByDescending { it.dateString } ?: emptyList()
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
                    handleFirestoreError(error, OperationType.LIST, colRef.path)
                    close(error)
                    return@addSnapshotListener
                }
                
                // Stickers keep the order Firestore returns; unlike daily challenges, they are not
                // sorted.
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
                    handleFirestoreError(error, OperationType.LIST, colRef.path)
                    close(error)
                    return@addSnapshotListener
                }
                
                // Yields one entry per difficulty document under game_stats, in Firestore's order.
                val list = snapshot?.documents?.mapNotNull { doc ->
                    doc.toObject(FirestoreGameStats::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toEntity()
                } ?: emptyList()
                trySend(list)
            }
            awaitClose { registration.remove() }
        }
    }

    // Game Sessions
    fun getActiveSession(): Flow<GameSessionEntity?> = observeActiveSession()

    /**
     * One-shot read. Cancellation is rethrown before the general catch, so it is not reported as a
     * Firestore error; any other failure is reported and then rethrown.
     */
    suspend fun getActiveSessionOnce(targetUserId: String? = null): GameSessionEntity? {
        if (isLocalOnlySession(targetUserId)) {
            // firstOrNull takes the DAO flow's first emission and then stops collecting.
            return dao!!.getActiveSession().firstOrNull()
        }

        val uid = currentOrTargetUserId(targetUserId)
        val docRef = db.collection("users").document(uid).collection("sessions").document("active")
        return try {
            val snap = docRef.get().await()
            if (snap.exists()) {
                snap.toObject(FirestoreGameSession::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toEntity()
            } else {
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleFirestoreError(e, OperationType.GET, docRef.path)
            throw e
        }
    }

    // Daily Challenges
    fun getAllDailyChallenges(): Flow<List<DailyChallengeEntity>> = observeDailyChallenges()

    // Stickers
    fun getStickers(): Flow<List<StickerEntity>> = observeStickers()

    /**
     * Recounts unlocked stickers on every emission of observeStickers, so the count follows the
     * same source and ends on the same errors.
     */
    fun getUnlockedStickersCount(): Flow<Int> = observeStickers().map { stickers -> stickers.count { it.unlocked } }

    suspend fun initDefaultStickers() {
        // Makes sure every catalog sticker exists. Firestore gets only the ones whose ids are
        // absent, so stickers already unlocked there stay unlocked.
        val defaultList = defaultStickerCatalog()

        if (isLocalOnlySession()) {
            dao?.insertStickers(defaultList)
            return
        }

        val uid = requireUserId()
        val colRef = db.collection("users").document(uid).collection("stickers")
        try {
            // One query, then one sequential write per missing id. A failure part way leaves the
            // earlier writes in place and skips the DAO insert.
            val existingSnap = colRef.whereEqualTo("userId", uid).get().await()
            val existingIds = existingSnap.documents.map { it.id }.toSet()
            
            for (s in defaultList) {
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
                    docRef.set(data).await()
                }
            }
            // The DAO receives the whole catalog, all marked locked, even when Firestore already
            // had some of them.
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
        // Solved puzzles live only in the DAO and Firestore is never read; without a DAO the flow
        // emits a single empty list.
        return if (dao != null) {
            dao.getAllSolvedPuzzles()
        } else {
            flowOf(emptyList())
        }
    }

    fun getSolvedPuzzlesCount(): Flow<Int> {
        return if (dao != null) {
            dao.getSolvedPuzzlesCount()
        } else {
            // Without a DAO the count is a single 0.
            flowOf(0)
        }
    }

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
        // Blank board or solution strings are replaced with fixed non-blank strings before either
        // store is written.
        val validBoard = boardData.takeIf { s -> s.isNotBlank() } ?: "0:0:0"
        val validSolution = solutionData.takeIf { s -> s.isNotBlank() } ?: "1"

        if (isLocalOnlySession()) {
            // Row id 1 is used in both branches for the active game.
            dao?.saveActiveSession(
                GameSessionEntity(
                    id = 1,
                    difficulty = difficulty,
                    timerSeconds = timerSeconds,
                    mistakes = mistakes,
                    isPaused = isPaused,
                    isDaily = isDaily,
                    boardData = validBoard,
                    solutionData = validSolution,
                    notesData = notesData,
                    lastUpdated = System.currentTimeMillis()
                )
            )
            return
        }

        val uid = requireUserId()
        val docRef = db.collection("users").document(uid)
            .collection("sessions").document("active")

        // The DAO copy is written only after the Firestore write succeeds; if Firestore throws,
        // the DAO keeps its previous session.
        try {
            // Checks for the document first, so an existing one keeps its userId and createdAt
            // while a new one gets both.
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
                    isDaily = isDaily,
                    boardData = validBoard,
                    solutionData = validSolution,
                    notesData = notesData,
                    lastUpdated = System.currentTimeMillis()
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleFirestoreError(e, OperationType.WRITE, docRef.path)
            throw e
        }
    }

    suspend fun clearActiveSession() {
        if (isLocalOnlySession()) {
            dao?.clearActiveSession()
            return
        }
        val uid = requireUserId()
        val sessRef = db.collection("users").document(uid).collection("sessions").document("active")
        try {
            // Firestore goes first, so a failed remote delete leaves the local copy in place.
            // Deleting a document that doesn't exist succeeds in Firestore, so clearing twice is
            // harmless.
            sessRef.delete().await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleFirestoreError(e, OperationType.DELETE, sessRef.path)
            throw e
        }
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

    // === Scores & Stats ===

    suspend fun recordGameFinished(
        difficulty: String,
        timeSeconds: Long,
        mistakes: Int,
        isWon: Boolean
    ): ScoreResult {
        // isDaily depends only on the difficulty name mapping to DAILY.
        val diffEnum = Difficulty.fromName(difficulty)
        val isDaily = diffEnum == Difficulty.DAILY

        // 1. Calculate Gamification Score
        val newStreak = if (isWon) {
            // The streak is settled before scoring because calculateScore takes it as streak.
            // A loss stores 0 as winStreak.
            updateOverallStreakOnWin()
        } else {
            // A loss breaks the streak
            0
        }

        // Scoring uses the streak after this game: a win after yesterday's win with a stored 4 is
        // scored with streak 5, and a loss with 0.
        val result = SudokuScoring.calculateScore(
            difficulty = diffEnum,
            timeSeconds = timeSeconds,
            mistakes = mistakes,
            streak = newStreak,
            isWon = isWon
        )

        // Points are banked, and for a win the streak is already stored, before any stats write. A
        // later Firestore failure leaves them in place while the exception propagates.
        addScore(result.totalEarned)

        // 2. Save Game Stats locally & remotely
        if (isWon) {
            // Only wins become solved-puzzle records, and only in the DAO, stamped with the local
            // clock.
            val record = SolvedPuzzleEntity(
                difficulty = difficulty,
                timeSpentSeconds = timeSeconds,
                mistakes = mistakes,
                scoreEarned = result.totalEarned,
                isDaily = isDaily,
                solvedAt = System.currentTimeMillis()
            )
            // Storing the solved puzzle locally is best-effort; failures are ignored
            try {
                dao?.insertSolvedPuzzle(record)
            } catch (e: Exception) {
            }
        }

        if (isLocalOnlySession()) {
            // A difficulty with no stored stats starts from a fresh GameStatsEntity; without a DAO
            // nothing is read or saved here.
            val current = dao?.getStats(difficulty) ?: GameStatsEntity(difficulty = difficulty)
            val newGamesPlayed = current.gamesPlayed + 1
            val newGamesWon = if (isWon) current.gamesWon + 1 else current.gamesWon
            val newPerfectGames = if (isWon && mistakes == 0) current.perfectGames + 1 else current.perfectGames
            val newBestTime = if (isWon) {
                // A bestTimeSeconds of 0 means no win yet, so the first win always sets it: a
                // stored 0 and a 200-second win give 200, while a stored 180 stays 180.
                if (current.bestTimeSeconds == 0L || timeSeconds < current.bestTimeSeconds) timeSeconds else current.bestTimeSeconds
            } else {
                current.bestTimeSeconds
            }

            // Games played and total time grow on every game, wins and perfect games only on wins,
            // and winStreak is overwritten with this game's streak.
            val updated = current.copy(
                gamesPlayed = newGamesPlayed,
                gamesWon = newGamesWon,
                bestTimeSeconds = newBestTime,
                totalTimeSeconds = current.totalTimeSeconds + timeSeconds,
                winStreak = newStreak,
                perfectGames = newPerfectGames
            )
            dao?.saveStats(updated)

            if (isWon) {
                // Every qualifying win repeats its unlocks; a 250-second flawless EXPERT win
                // unlocks first_win, speed_demon, flawless and expert_solver together.
                dao?.unlockSticker("first_win")
                if (timeSeconds < 300) dao?.unlockSticker("speed_demon")
                if (mistakes == 0) dao?.unlockSticker("flawless")
                if (difficulty == "EXPERT") dao?.unlockSticker("expert_solver")
                if (newStreak >= 3) dao?.unlockSticker("daily_streak_3")
                if (newStreak >= 7) dao?.unlockSticker("daily_streak_7")
                // newGamesWon counts wins for this difficulty only, not across all difficulties.
                if (newGamesWon >= 10) dao?.unlockSticker("ten_games")
            }
        } else {
            val uid = requireUserId()
            val statsRef = db.collection("users").document(uid)
                .collection("game_stats").document(difficulty)

            try {
                val snapshot = statsRef.get().await()
                // Stats that convert to null also start from scratch, but the write below still
                // takes the update branch because the document exists.
                val current = (if (snapshot.exists()) {
                    snapshot.toObject(FirestoreGameStats::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.toEntity()
                } else null) ?: GameStatsEntity(difficulty = difficulty)

                val newGamesPlayed = current.gamesPlayed + 1
                val newGamesWon = if (isWon) current.gamesWon + 1 else current.gamesWon
                val newPerfectGames = if (isWon && mistakes == 0) current.perfectGames + 1 else current.perfectGames
                val newBestTime = if (isWon) {
                    if (current.bestTimeSeconds == 0L || timeSeconds < current.bestTimeSeconds) timeSeconds else current.bestTimeSeconds
                } else {
                    current.bestTimeSeconds
                }
                val newTotalTime = current.totalTimeSeconds + timeSeconds

                if (snapshot.exists()) {
                    val updates = mapOf(
                        "gamesPlayed" to newGamesPlayed,
                        "gamesWon" to newGamesWon,
                        "bestTimeSeconds" to newBestTime,
                        "totalTimeSeconds" to newTotalTime,
                        "winStreak" to newStreak,
                        "perfectGames" to newPerfectGames,
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                    statsRef.update(updates).await()
                } else {
                    val docData = mapOf(
                        "userId" to uid,
                        "difficulty" to difficulty,
                        "gamesPlayed" to newGamesPlayed,
                        "gamesWon" to newGamesWon,
                        "bestTimeSeconds" to newBestTime,
                        "totalTimeSeconds" to newTotalTime,
                        "winStreak" to newStreak,
                        "perfectGames" to newPerfectGames,
                        "createdAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                    statsRef.set(docData).await()
                }

                // Update local cache
                dao?.saveStats(
                    current.copy(
                        gamesPlayed = newGamesPlayed,
                        gamesWon = newGamesWon,
                        bestTimeSeconds = newBestTime,
                        totalTimeSeconds = newTotalTime,
                        winStreak = newStreak,
                        perfectGames = newPerfectGames
                    )
                )

                // Unlock stickers
                if (isWon) {
                    // Remote unlocks go through unlockSticker, with one read and one write each;
                    // the first failure skips the remaining unlocks and the leaderboard sync via
                    // the catch below.
                    unlockSticker("first_win")
                    if (timeSeconds < 300) unlockSticker("speed_demon")
                    if (mistakes == 0) unlockSticker("flawless")
                    if (difficulty == "EXPERT") unlockSticker("expert_solver")
                    if (newStreak >= 3) unlockSticker("daily_streak_3")
                    if (newStreak >= 7) unlockSticker("daily_streak_7")
                    if (newGamesWon >= 10) unlockSticker("ten_games")
                }

                // 3. Sync leaderboard entry
                syncLeaderboardEntry()

            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // syncLeaderboardEntry swallows its own errors, so only stats and sticker failures
                // arrive here.
                handleFirestoreError(e, OperationType.WRITE, statsRef.path)
                throw e
            }
        }

        return result
    }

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
            // Local-only saves always mark the challenge completed and take the local clock as
            // their last field.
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
        // One document per date, keyed by dateString, so completing the same date again overwrites
        // time, mistakes and stars instead of adding a record.
        val docRef = db.collection("users").document(userId).collection("daily_challenges").document(dateString)
        try {
            val doc = docRef.get().await()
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
            // Cancellation is checked inside the single catch; it is still rethrown without being
            // reported.
            if (e is CancellationException) {
                throw e
            }
            handleFirestoreError(e, OperationType.WRITE, docRef.path)
            throw e
        }
    }

    companion object {
        /**
         * Eight stickers, all locked. Their ids are the ones recordGameFinished unlocks, and
         * unlockSticker copies title, description, icon and category from here when it creates a
         * missing document.
         */
        fun defaultStickerCatalog(): List<StickerEntity> = listOf(
            StickerEntity(
                id = "first_win",
                title = "Obsidian Initiate",
                description = "Complete your first Sudoku puzzle",
                iconName = "sparkles",
                category = "Milestone",
                unlocked = false
            ),
            StickerEntity(
                id = "speed_demon",
                title = "Void Runner",
                description = "Solve any puzzle in under 5 minutes",
                iconName = "bolt",
                category = "Speed",
                unlocked = false
            ),
            StickerEntity(
                id = "flawless",
                title = "Obsidian Crystal",
                description = "Complete a puzzle with zero mistakes",
                iconName = "diamond",
                category = "Precision",
                unlocked = false
            ),
            StickerEntity(
                id = "expert_solver",
                title = "Grandmaster Shard",
                description = "Master an Expert difficulty puzzle",
                iconName = "military_tech",
                category = "Difficulty",
                unlocked = false
            ),
            StickerEntity(
                id = "daily_streak_3",
                title = "Starlight Continuum",
                description = "Reach a 3-day daily challenge streak",
                iconName = "local_fire_department",
                category = "Streaks",
                unlocked = false
            ),
            StickerEntity(
                id = "daily_streak_7",
                title = "Eternal Eclipse",
                description = "Reach a 7-day daily challenge streak",
                iconName = "brightness_auto",
                category = "Streaks",
                unlocked = false
            ),
            StickerEntity(
                id = "note_master",
                title = "Cipher Architect",
                description = "Win a puzzle while utilizing smart pencil notes",
                iconName = "edit_note",
                category = "Mastery",
                unlocked = false
            ),
            StickerEntity(
                id = "ten_games",
                title = "Dark Matter Collector",
                description = "Complete 10 total Sudoku puzzles",
                iconName = "auto_awesome",
                category = "Milestone",
                unlocked = false
            )
        )
    }

    /**
     * Unlocks a sticker in the local database and, unless the session is local only, in Firestore.
     */
    suspend fun unlockSticker(id: String) {
        if (isLocalOnlySession()) {
            dao?.unlockSticker(id)
            return
        }

        val uid = requireUserId()
        // Stickers are keyed by id under the user's stickers collection, the same ids
        // initDefaultStickers writes.
        val stickerRef = db.collection("users").document(uid).collection("stickers").document(id)
        
        try {
            val snap = stickerRef.get().await()
            if (snap.exists()) {
                stickerRef.update(mapOf(
                    "unlocked" to true,
                    "updatedAt" to FieldValue.serverTimestamp()
                )).await()
            } else {
                // An id outside the catalog still gets a document, with the id as its title; in
                // every case the unlocked value written is true.
                val catalogDefault = defaultStickerCatalog().find { it.id == id }
                val sticker = catalogDefault ?: StickerEntity(
                    id = id,
                    title = id,
                    description = "Achievement unlocked",
                    iconName = "sparkles",
                    category = "Milestone",
                    unlocked = true
                )
                stickerRef.set(mapOf(
                    "userId" to uid,
                    "title" to sticker.title,
                    "description" to sticker.description,
                    "iconName" to sticker.iconName,
                    "category" to sticker.category,
                    "unlocked" to true,
                    "createdAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )).await()
            }
            // The DAO is updated only after the Firestore write succeeds.
            dao?.unlockSticker(id)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleFirestoreError(e, OperationType.WRITE, stickerRef.path)
            throw e
        }
    }

    /** get today's date string */
    fun getTodayDateString(): String {
        // A new formatter on each call means no SimpleDateFormat instance is shared, since that
        // class is not thread-safe; the date is in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return sdf.format(Date())
    }

    /**
     * Returns the overall streak if it is positive, otherwise the number of consecutive
     * days with a completed daily challenge, counted back from today or yesterday.
     */
    fun calculateStreak(challenges: List<DailyChallengeEntity>): Int {
        // A live overall streak takes priority; the challenge list is consulted only when that
        // streak is 0.
        val direct = getOverallStreak()
        if (direct > 0) return direct

        if (challenges.isEmpty()) return 0
        
        // Dates of the completed challenges
        val completedDates = challenges
            .filter { it.completed }
            .map { it.dateString }
            .toSet()

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val cal = Calendar.getInstance()
        var streak = 0
        
        val todayStr = sdf.format(cal.time)
        cal.add(Calendar.DAY_OF_YEAR, -1)
        val yesterdayStr = sdf.format(cal.time)
        
        // checkCal walks backwards one day at a time starting from today; cal served only to
        // compute yesterday.
        val checkCal = Calendar.getInstance()
        
        // A streak counts today if it is completed; otherwise it may still run up to yesterday.
        if (completedDates.contains(todayStr)) {
            streak++
            checkCal.add(Calendar.DAY_OF_YEAR, -1)
        } else if (completedDates.contains(yesterdayStr)) {
            checkCal.add(Calendar.DAY_OF_YEAR, -1)
        } else {
            return 0
        }

        // Example: with completions today, yesterday and two days ago but not three days ago, the
        // start counts today (1) and steps to yesterday. The loop then adds yesterday (2) and two
        // days ago (3), stops at the gap and returns 3. Without today, the same past days give 2.
        while (true) {
            val dateStr = sdf.format(checkCal.time)
            if (completedDates.contains(dateStr)) {
                // If today was completed, we already added it to streak count initially.
                if (dateStr != todayStr) {
                    streak++
                }
                checkCal.add(Calendar.DAY_OF_YEAR, -1)
            } else {
                break
            }
        }
        
        return streak
    }
}
