/*
 * Fixed puzzle levels, each carrying a label, clue count, star value, description and mistake
 * limit.
 */
package com.example.data.model

enum class Difficulty(
    val displayName: String,
    val clueCount: Int,
    val stars: Int,
    val description: String = "",
    val maxMistakes: Int = 3
) {
    /**
     * Only EASY overrides the mistake limit, allowing 5; the rest pass 3.
     */
    EASY("Easy", 40, 1, "Ideal for beginners with plenty of starting clues.", 5),
    MEDIUM("Medium", 32, 2, "Balanced challenge requiring standard logic deductions.", 3),
    HARD("Hard", 28, 3, "Demanding puzzle requiring hidden singles & pairs.", 3),
    EXPERT("Expert", 24, 4, "Master-level puzzle requiring advanced logic techniques.", 3),
    /**
     * DAILY's 30 clues fall between MEDIUM and HARD, yet it awards 3 stars.
     */
    DAILY("Daily Challenge", 30, 3, "Daily competitive puzzle with streaks & rankings.", 3)
}
