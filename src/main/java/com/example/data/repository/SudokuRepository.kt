package com.example.data.repository

import com.example.data.local.SudokuDao
import com.example.ui.viewmodel.LeaderboardEntry
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow

class SudokuRepository(private val db: FirebaseFirestore, private val dao: SudokuDao? = null, private val context: android.content.Context? = null) {
    /**
     * Keeps the application context rather than the caller's, and opens the Firestore database
     * named in resources.
     */
    constructor(context: android.content.Context, dao: SudokuDao? = null) : this(
        FirebaseFirestore.getInstance(context.applicationContext.getString(com.example.R.string.firestore_database_id)),
        dao,
        context.applicationContext
    )

    private val auth: FirebaseAuth get() = Firebase.auth

    private fun isLocalOnlySession(targetUserId: String? = null): Boolean {
        // True only with no target user, nobody signed in and a local DAO available.
        return targetUserId == null && auth.currentUser == null && dao != null
    }

    private fun requireUserId(): String {
        return auth.currentUser?.uid ?: throw IllegalStateException("User must be signed in with Google before accessing Firestore.")
    }

    private fun currentOrTargetUserId(targetUserId: String?): String {
        return targetUserId ?: auth.currentUser?.uid ?: "unauthenticated"
    }

    // ========== PUBLIC IDENTITY (USERNAME & SCORE) ==========

    fun getPublicUsername(): String {
        val prefs = context?.getSharedPreferences("obsidian_sudoku_settings", android.content.Context.MODE_PRIVATE)
        val saved = prefs?.getString("key_public_username", null)
        if (!saved.isNullOrBlank()) return saved

        // Default fallback if auth has a name
        val currentGoogleName = auth.currentUser?.displayName
        if (!currentGoogleName.isNullOrBlank()) {
            // Keeps only ASCII letters, digits and underscores, at most 18 characters: "Top Solver
            // 1" becomes "TopSolver1".
            val sanitized = currentGoogleName.replace(Regex("[^a-zA-Z0-9_]"), "").take(18)
            if (sanitized.isNotBlank()) return sanitized
        }
        return "Solver_" + (auth.currentUser?.uid?.take(4) ?: "User")
    }

    suspend fun setPublicUsername(newUsername: String) {
        // Manual names may reach 24 characters. A blank name is ignored and nothing is saved or
        // synced.
        val trimmed = newUsername.trim().take(24)
        if (trimmed.isNotBlank()) {
            context?.getSharedPreferences("obsidian_sudoku_settings", android.content.Context.MODE_PRIVATE)
                ?.edit()
                ?.putString("key_public_username", trimmed)
                ?.apply()

            // Push the new name to the cloud leaderboard listing
            syncLeaderboardEntry(trimmed)
        }
    }

    fun getUserTotalScore(): Int {
        val prefs = context?.getSharedPreferences("obsidian_sudoku_settings", android.content.Context.MODE_PRIVATE)
        return prefs?.getInt("key_user_total_score", 0) ?: 0
    }

    /**
     * Seeded once from preferences when the repository is built; only addScore updates it
     * afterwards, so other writes to that key are not reflected here.
     */
    private val _userTotalScoreFlow = kotlinx.coroutines.flow.MutableStateFlow(getUserTotalScore())
    val userTotalScoreFlow: kotlinx.coroutines.flow.StateFlow<Int> = _userTotalScoreFlow.asStateFlow()

    fun addScore(points: Int): Int {
        val prefs = context?.getSharedPreferences("obsidian_sudoku_settings", android.content.Context.MODE_PRIVATE)
        val current = prefs?.getInt("key_user_total_score", 0) ?: 0
        // The total never goes below zero: 30 with -50 points stores 0.
        val updated = (current + points).coerceAtLeast(0)

        prefs?.edit()
            ?.putInt("key_user_total_score", updated)
            ?.apply()

        _userTotalScoreFlow.value = updated
        return updated
    }

    // ========== OVERALL STREAK ENGINE ==========

    fun getOverallStreak(): Int {
        val prefs = context?.getSharedPreferences("obsidian_sudoku_settings", android.content.Context.MODE_PRIVATE)
        val today = getTodayDateString()
        val cal = java.util.Calendar.getInstance()
        cal.add(java.util.Calendar.DAY_OF_YEAR, -1)
        // Dates are compared as plain strings, so stored dates must use this same yyyy-MM-dd form.
        val yesterday = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(cal.time)

        val lastWonDate = prefs?.getString("key_last_won_date", "") ?: ""
        val currentStreak = prefs?.getInt("key_overall_streak", 0) ?: 0

        // Only reads the streak. A stale streak reports 0 here but stays stored until the next win
        // resets it. A blank date means no win was recorded, so the stored value is returned as
        // is.
        return if (lastWonDate == today || lastWonDate == yesterday) {
            currentStreak.coerceAtLeast(1)
        } else if (lastWonDate.isBlank()) {
            currentStreak
        } else {
            // Last win is older than yesterday: the streak is broken
            0
        }
    }

    private fun updateOverallStreakOnWin(): Int {
        val prefs = context?.getSharedPreferences("obsidian_sudoku_settings", android.content.Context.MODE_PRIVATE)
        val today = getTodayDateString()
        val cal = java.util.Calendar.getInstance()
        cal.add(java.util.Calendar.DAY_OF_YEAR, -1)
        val yesterday = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(cal.time)

        val lastWonDate = prefs?.getString("key_last_won_date", "") ?: ""
        val currentStreak = prefs?.getInt("key_overall_streak", 0) ?: 0

        // A win the day after the last win extends the streak (4 becomes 5). A second win on the
        // same day keeps it, and any older or missing date restarts at 1.
        var newStreak = if (lastWonDate == yesterday) {
            currentStreak + 1
        } else if (lastWonDate == today) {
            if (currentStreak > 0) currentStreak else 1
        } else {
            1
        }

        prefs?.edit()
            ?.putInt("key_overall_streak", newStreak)
            ?.putString("key_last_won_date", today)
            ?.apply()
        return newStreak
    }

    // ========== REAL-TIME DYNAMIC LEADERBOARD ==========

    fun observeLeaderboard(): Flow<List<LeaderboardEntry>> = callbackFlow {
        fun fallbackList(): List<LeaderboardEntry> {
            val myName = getPublicUsername()
            val myStreak = getOverallStreak()
            val currentTotal = getUserTotalScore()
            // Without a saved total, streak 2 gives 2*150+450 = 750, and streak 0 gives 450.
            val userScore = if (currentTotal > 0) currentTotal else (myStreak * 150 + 450).coerceAtLeast(300)

            val entries = listOf(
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
            return entries
        }

        val leaderboardRef = db.collection("leaderboard")
        val currentUid = auth.currentUser?.uid

        // Signed-out users only get the local fallback board
        if (auth.currentUser == null) {
            trySend(fallbackList())
            // callbackFlow must suspend in awaitClose before returning; this keeps the single
            // fallback emission live until the collector cancels.
            awaitClose { }
            return@callbackFlow
        }

        val listener = leaderboardRef
            .orderBy("score", Query.Direction.DESCENDING)
            .limit(50)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // On an error the fallback board is sent and the listener stays registered for
                    // later snapshots.
                    trySend(fallbackList())
                    return@addSnapshotListener
                }

                // An empty or null snapshot also shows the fallback board.
                if (snapshot != null && !snapshot.isEmpty) {
                    var hasCurrentUserInList = false
                    val remoteList = snapshot.documents.mapIndexed { index, doc ->
                        val userId = doc.getString("userId") ?: doc.id
                        val username = doc.getString("username") ?: "Solver_${userId.take(4)}"
                        val score = doc.getLong("score")?.toInt() ?: 0
                        val bestTime = doc.getString("bestTime") ?: "--:--"
                        val title = doc.getString("title") ?: "Obsidian Solver"

                        // The player matches on either the stored userId field or the document id.
                        val isCurrent = currentUid != null && (userId == currentUid || doc.id == currentUid)
                        if (isCurrent) hasCurrentUserInList = true

                        LeaderboardEntry(
                            rank = index + 1,
                            username = username,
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
                        // This stub uses a different formula from the fallback board: streak 2
                        // gives 400. It is appended last with rank size+1 whatever its score.
                        val userScore = if (totalScore > 0) totalScore else (myStreak * 150 + 100)

                        remoteList.add(
                            LeaderboardEntry(
                                rank = remoteList.size + 1,
                                username = myName,
                                title = "Obsidian Solver",
                                score = userScore,
                                bestTime = "--:--",
                                isCurrentUser = true
                            )
                        )
                    }

                    trySend(remoteList)
                } else {
                    trySend(fallbackList())
                }
            }

        // Detaches the Firestore listener when the collector cancels.
        awaitClose { listener.remove() }
    }

}
