package com.example.data.repository

import com.example.data.local.SudokuDao
import com.example.data.model.FirestoreGameStats
import com.example.data.model.GameStatsEntity
import com.example.data.model.SolvedPuzzleEntity
import com.example.data.remote.OperationType
import com.example.data.remote.handleFirestoreError
import com.example.logic.Difficulty
import com.example.logic.ScoreResult
import com.example.logic.SudokuScoring
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

class SudokuRepository(
    private val db: FirebaseFirestore,
    private val dao: SudokuDao?
) {

    // === Scores & Stats ===

    suspend fun recordGameFinished(
        difficulty: String,
        timeSeconds: Long,
        mistakes: Int,
        isWon: Boolean
    ): ScoreResult {
        val diffEnum = Difficulty.fromName(difficulty)
        val isDaily = diffEnum == Difficulty.DAILY

        // 1. Calculate Gamification Score
        val newStreak = if (isWon) {
            // The streak is settled before scoring because calculateScore takes it as streakDays.
            // A loss stores 0 as winStreak.
            updateOverallStreakOnWin()
        } else {
            // A loss breaks the streak
            0
        }

        val result = SudokuScoring.calculateScore(
            difficulty = diffEnum,
            timeSeconds = timeSeconds,
            mistakes = mistakes,
            streakDays = newStreak,
            isWon = isWon
        )

        addScore(result.totalEarned)

        // 2. Save Game Stats locally & remotely
        if (isWon) {
            val record = SolvedPuzzleEntity(
                difficulty = difficulty,
                timeSeconds = timeSeconds,
                mistakes = mistakes,
                pointsEarned = result.totalEarned,
                isDaily = isDaily,
                solvedAt = System.currentTimeMillis()
            )
            // Storing the solved puzzle locally is best-effort; failures are ignored
            try {
                // Empty catch: a failed insert must not stop stats or stickers from being saved.
                dao?.insertSolvedPuzzle(record)
            } catch (e: Exception) {
            }
        }

        if (isLocalOnlySession()) {
            // Without a dao, stats start from a fresh entity each game and every dao?. write here
            // is skipped.
            val current = dao?.getStats(difficulty) ?: GameStatsEntity(difficulty = difficulty)
            val newGamesPlayed = current.gamesPlayed + 1
            val newGamesWon = if (isWon) current.gamesWon + 1 else current.gamesWon
            val newPerfectGames = if (isWon && mistakes == 0) current.perfectGames + 1 else current.perfectGames
            val newBestTime = if (isWon) {
                // A best time of 0 means none is recorded yet. With a best of 0, a win in 250s
                // stores 250; a later win in 300s keeps 250.
                if (current.bestTimeSeconds == 0L || timeSeconds < current.bestTimeSeconds) timeSeconds else current.bestTimeSeconds
            } else {
                current.bestTimeSeconds
            }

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
                dao?.unlockSticker("first_win")
                // Under 300 seconds, so a five-minute solve does not qualify.
                if (timeSeconds < 300) dao?.unlockSticker("speed_demon")
                if (mistakes == 0) dao?.unlockSticker("flawless")
                // This compares the raw difficulty string, not diffEnum.
                if (difficulty == "EXPERT") dao?.unlockSticker("expert_solver")
                // The thresholds check the overall streak, not wins at this difficulty.
                if (newStreak >= 3) dao?.unlockSticker("daily_streak_3")
                if (newStreak >= 7) dao?.unlockSticker("daily_streak_7")
                // Stats are kept per difficulty, so this needs ten wins at this one difficulty.
                if (newGamesWon >= 10) dao?.unlockSticker("ten_games")
            }
        } else {
            val uid = requireUserId()
            val statsRef = db.collection("users").document(uid)
                .collection("game_stats").document(difficulty)

            try {
                val snapshot = statsRef.get().await()
                val current = (if (snapshot.exists()) {
                    // ESTIMATE makes pending server timestamps such as updatedAt read back as
                    // local estimates instead of null.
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

                // Firestore update fails on a missing document, so the first game for a difficulty
                // uses set, which also writes userId, difficulty and createdAt.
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
                // Cancellation must be caught before the generic Exception clause so a cancelled
                // coroutine is rethrown unchanged and never reported as a Firestore write error.
                throw e
            } catch (e: Exception) {
                handleFirestoreError(e, OperationType.WRITE, statsRef.path)
                // The error is rethrown after reporting, but the score from addScore and the local
                // solved-puzzle record are already written and are not undone.
                throw e
            }
        }

        return result
    }

}
