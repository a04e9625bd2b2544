/*
 * Pins the four parts and the total of SudokuScoring.calculateScore for wins at several
 * difficulties, times, mistake counts and streaks, and the flat result of a loss.
 */
package com.example.logic

import org.junit.Assert.assertEquals
import org.junit.Test

class SudokuScoringTest {
    @Test fun aWinAddsBaseSpeedAccuracyAndStreakPoints() {
        val score = SudokuScoring.calculateScore(Difficulty.EASY, timeSeconds = 300, mistakes = 0, streak = 3, isWon = true)
        assertEquals(ScoreResult(600, 240, 500, 225, 1565), score)
    }

    @Test fun bonusesAreCappedAndRunOutWithTimeAndMistakes() {
        // Each total is the sum of its parts, for example 3200 + 800 + 100 + 750 = 4850. A streak
        // of 0 still adds 75.
        val fast = SudokuScoring.calculateScore(Difficulty.EXPERT, timeSeconds = 0, mistakes = 2, streak = 20, isWon = true)
        assertEquals(ScoreResult(3200, 800, 100, 750, 4850), fast)
        val slow = SudokuScoring.calculateScore(Difficulty.DAILY, timeSeconds = 900, mistakes = 3, streak = 0, isWon = true)
        assertEquals(ScoreResult(2400, 0, 0, 75, 2475), slow)
    }

    @Test fun aLossScoresAFlatHundred() {
        val score = SudokuScoring.calculateScore(Difficulty.HARD, timeSeconds = 10, mistakes = 0, streak = 5, isWon = false)
        assertEquals(ScoreResult(100, 0, 0, 0, 100), score)
    }
}
