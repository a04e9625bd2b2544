/*
 * One ranked leaderboard row; isCurrentUser defaults to false.
 */
package com.example.ui.viewmodel

data class LeaderboardEntry(
    val rank: Int,
    val name: String,
    val title: String,
    val score: Int,
    val bestTime: String,
    val isCurrentUser: Boolean = false
)
