/*
 * Enumerates puzzle difficulty levels, each bundling a label, clue count, mistake allowance, star
 * rating and blurb; looking a level up by name falls back to MEDIUM.
 */
package com.example.logic

enum class Difficulty(
        val displayName: String,
        val clues: Int,
        val maxMistakes: Int,
        val stars: Int,
        val description: String
) {
    /**
     * EASY is the only level allowing five mistakes; every other level allows three.
     */
    EASY(
            displayName = "Easy",
            clues = 40,
            maxMistakes = 5,
            stars = 1,
            description = "Relaxed flow with plenty of clues"
    ),
    MEDIUM(
            displayName = "Medium",
            clues = 32,
            maxMistakes = 3,
            stars = 2,
            description = "Balanced logic test for regular solvers"
    ),
    HARD(
            displayName = "Hard",
            clues = 28,
            maxMistakes = 3,
            stars = 3,
            description = "Deep deductions and candidate filtering"
    ),
    EXPERT(
            displayName = "Expert",
            clues = 24,
            maxMistakes = 3,
            stars = 4,
            description = "Pencil marks required, pure mastery"
    ),
    DAILY(
            displayName = "Daily Challenge",
            clues = 30,
            maxMistakes = 3,
            stars = 3,
            description = "Specially calibrated puzzle of the day"
    );

    companion object {
        fun fromName(name: String): Difficulty {
            // Compares against the constant name ignoring case, so "expert" gives EXPERT, while
            // the display name "Daily Challenge" or any unknown text gives MEDIUM.
            return entries.find { it.name.equals(name, ignoreCase = true) } ?: MEDIUM
        }
    }
}
