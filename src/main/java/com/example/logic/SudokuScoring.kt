package com.example.logic

/**
 * Calculates game score based on difficulty, performance (mistakes), speed (time taken), and winning streak.
 */
object SudokuScoring {

    /**
     * Computes final game score and its breakdown.
     */
    fun calculateScore(
        difficulty: Difficulty,
        timeSeconds: Long,
        mistakes: Int,
        streak: Int,
        isWon: Boolean
    ): ScoreResult {
        // A loss always scores a flat 100, whatever the time, mistakes or streak.
        if (!isWon) {
            return ScoreResult(
                basePoints = 100, // Minimal partial credit
                speedBonus = 0,
                accuracyBonus = 0,
                streakBonus = 0,
                totalEarned = 100
            )
        }

        // 1. Base score depending on difficulty
        val base = when (difficulty) {
            Difficulty.EASY -> 600
            Difficulty.MEDIUM -> 1200
            Difficulty.HARD -> 2000
            Difficulty.EXPERT -> 3200
            Difficulty.DAILY -> 2400
        }

        // 2. Time bonus (calculated relative to standard benchmark times)
        val targetTime = when (difficulty) {
            Difficulty.EASY -> 420L      // 7 min
            Difficulty.MEDIUM -> 720L    // 12 min
            Difficulty.HARD -> 1200L     // 20 min
            Difficulty.EXPERT -> 1800L   // 30 min
            Difficulty.DAILY -> 900L     // 15 min
        }
        
        val timeBonus = if (timeSeconds < targetTime) {
            // For every second saved, get a certain number of bonus points
            val secondsSaved = targetTime - timeSeconds
            (secondsSaved * 2L).coerceIn(0L, 800L).toInt()
        } else {
            0
        }

        // 3. Accuracy Bonus (0 mistakes = highest bonus)
        val accuracyBonus = when (mistakes) {
            0 -> 500
            1 -> 250
            2 -> 100
            else -> 0
        }

        // 4. Streak Bonus (multiplier bonus)
        val streakBonus = (streak.coerceAtLeast(1) * 75).coerceAtMost(750)

        // For example, EASY in 300s with 0 mistakes and a streak of 3 scores 600 + 240 + 500 + 225
        // = 1565.
        val total = base + timeBonus + accuracyBonus + streakBonus

        return ScoreResult(
            basePoints = base,
            speedBonus = timeBonus,
            accuracyBonus = accuracyBonus,
            streakBonus = streakBonus,
            totalEarned = total
        )
    }
}
