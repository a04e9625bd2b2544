package com.example.data.repository

import com.example.data.model.FirestoreGameStats
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.util.Locale

class SudokuRepository {

    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    // Recalculates the signed-in user's leaderboard entry from their game statistics
    // and writes it to Firestore; failures are swallowed.
    suspend fun syncLeaderboardEntry(
        overrideUsername: String? = null
    ) {
        val currentUser = getAuth().currentUser
        val uid = currentUser?.uid ?: return

        // Use the override if given, else the public username
        val usernameToUpload = overrideUsername ?: publicUsername

        val docRef = db.collection("leaderboard").document(uid)
        
        // Compute statistics from the remote Firestore documents
        val remoteStatsList = try {
            // A failed read counts as no games, and the write below still runs with zero totals.
            db.collection("users").document(uid).collection("game_stats").get().await().documents.mapNotNull {
                it.toObject(FirestoreGameStats::class.java)?.toEntity()
            }
        } catch (_: Exception) { emptyList() }

        val totalGamesWon = remoteStatsList.sumOf { it.gamesWon }
        val perfectGamesCount = remoteStatsList.sumOf { it.perfectGames }
        val activeStreak = overallStreak
        // Zero best times are skipped as unset; with none left the record is 0 and shown as
        // "--:--".
        val recordTimeSec = remoteStatsList.filter { it.bestTimeSeconds > 0 }.minOfOrNull { it.bestTimeSeconds } ?: 0L
        val formattedTime = if (recordTimeSec > 0) {
            val m = recordTimeSec / 60
            val s = recordTimeSec % 60
            // Locale.US keeps ASCII digits. Example: 125 s gives "02:05"; minutes are not capped,
            // so 3725 s gives "62:05".
            String.format(Locale.US, "%02d:%02d", m, s)
        } else "--:--"

        // Stored userTotalScore wins when higher, and the result is never below 100. Example: 3
        // wins, 1 perfect, streak 2 gives 600+250+150=1000.
        val totalScore = maxOf(userTotalScore, (totalGamesWon * 200) + (perfectGamesCount * 250) + (activeStreak * 75)).coerceAtLeast(100)

        // Checked highest first, so the first matching threshold sets the title.
        val title = when {
            totalScore >= 5000 -> "Grandmaster"
            totalScore >= 3000 -> "Void Sovereign"
            totalScore >= 1500 -> "Grid Sentinel"
            totalScore >= 500 -> "Cipher Adept"
            else -> "Obsidian Initiate"
        }

        try {
            val snapshot = docRef.get().await()
            // An existing entry keeps userId and any other fields; only a new entry gets userId.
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

}
