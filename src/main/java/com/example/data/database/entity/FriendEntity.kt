/*
 * Room entity for the friends table, keyed by a string id; kudosCount defaults to zero when not
 * passed.
 */
package com.example.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "friends")
data class FriendEntity(
    @PrimaryKey val id: String,
    val name: String,
    val avatarColor: Long,
    val currentStreak: Int,
    val friendCode: String,
    val lastActiveIso: String,
    val kudosCount: Int = 0
)
