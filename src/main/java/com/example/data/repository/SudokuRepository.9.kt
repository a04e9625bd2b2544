package com.example.data.repository

import com.example.data.local.SudokuDao
import com.example.data.model.DailyChallengeEntity
import com.example.data.model.StickerEntity
import com.example.data.remote.OperationType
import com.example.data.remote.handleFirestoreError
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

class SudokuRepository(
    private val db: FirebaseFirestore,
    private val dao: SudokuDao?
) {

    companion object {
        /**
         * Builds a new list on each call, with every sticker locked.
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
        // No Firestore access here; with a null dao the unlock is not stored anywhere.
        if (isLocalOnlySession()) {
            dao?.unlockSticker(id)
            return
        }

        val uid = requireUserId()
        val stickerRef = db.collection("users").document(uid).collection("stickers").document(id)
        
        try {
            val snap = stickerRef.get().await()
            // update() needs an existing document, so a missing one is created with set(), which
            // also gives it createdAt.
            if (snap.exists()) {
                stickerRef.update(mapOf(
                    "unlocked" to true,
                    "updatedAt" to FieldValue.serverTimestamp()
                )).await()
            } else {
                // An id missing from the catalog still gets a document, titled with the id itself.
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
            // The local unlock runs only after the remote write succeeds, so a failed write never
            // leaves the sticker unlocked locally but locked remotely.
            dao?.unlockSticker(id)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleFirestoreError(e, OperationType.WRITE, stickerRef.path)
            // The error is rethrown after reporting, so callers see the failure and the local copy
            // stays locked.
            throw e
        }
    }

    /** get today's date string */
    fun getTodayDateString(): String {
        // Locale.US keeps the digits ASCII so the result matches stored date strings. The day
        // follows the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return sdf.format(Date())
    }

    /**
     * Returns the overall streak if it is positive, otherwise the number of consecutive
     * days with a completed daily challenge, counted back from today or yesterday.
     */
    fun calculateStreak(challenges: List<DailyChallengeEntity>): Int {
        val direct = overallStreak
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
        // Calendar arithmetic crosses month and year boundaries correctly.
        cal.add(Calendar.DAY_OF_YEAR, -1)
        val yesterdayStr = sdf.format(cal.time)
        
        // checkCal starts at the current day; both branches below move it to yesterday before the
        // loop.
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

        // Counts back one day at a time until a date has no completed challenge. Example:
        // completions today, yesterday and two days ago but not three days ago give 3. Completions
        // yesterday and two days ago only give 2.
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
