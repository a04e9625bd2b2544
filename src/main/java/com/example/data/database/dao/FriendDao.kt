/*
 * Declares Room access to the friends table: a live list sorted by streak then name, inserts that
 * replace rows with a matching key, and an update of an existing row.
 */
package com.example.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.database.entity.FriendEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FriendDao {
    /**
     * Streak ties, such as two friends at 5, are ordered alphabetically by name.
     */
    @Query("SELECT * FROM friends ORDER BY currentStreak DESC, name ASC")
    fun getAllFriends(): Flow<List<FriendEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFriends(friends: List<FriendEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFriend(friend: FriendEntity)

    @Update
    suspend fun updateFriend(friend: FriendEntity)
}
