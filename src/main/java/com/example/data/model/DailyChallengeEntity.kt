/*
 * Plain record of one daily challenge result, produced by FirestoreDailyChallenge.toEntity.
 */
package com.example.data.model

data class DailyChallengeEntity(
    val dateString: String,
    val difficulty: String,
    val completed: Boolean,
    val timeSpentSeconds: Long,
    val mistakes: Int,
    val starsAwarded: Int,
    val completedAt: Long? = null
)
