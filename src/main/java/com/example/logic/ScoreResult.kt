/*
 * Splits earned points into base, speed, accuracy and streak parts, plus a total.
 */
package com.example.logic

data class ScoreResult(
        val basePoints: Int,
        val speedBonus: Int,
        val accuracyBonus: Int,
        val streakBonus: Int,
        val totalEarned: Int
)
