/*
 * Keeps one Room database per process, holding five tables (one per entity class), and offers one
 * DAO per table. Callers get it through getDatabase, which builds it on the first call and returns
 * that same object on every later call.
 */
package com.example.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.database.dao.FriendDao
import com.example.data.database.dao.GameRecordDao
import com.example.data.database.dao.LeaderboardDao
import com.example.data.database.dao.StickerDao
import com.example.data.database.dao.StreakDao
import com.example.data.database.entity.DailyLeaderboardEntity
import com.example.data.database.entity.FriendEntity
import com.example.data.database.entity.GameRecordEntity
import com.example.data.database.entity.StickerEntity
import com.example.data.database.entity.StreakRecordEntity

@Database(
    entities = [
        GameRecordEntity::class,
        StreakRecordEntity::class,
        StickerEntity::class,
        FriendEntity::class,
        DailyLeaderboardEntity::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Room supplies the concrete subclass, which implements each abstract DAO getter below.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun gameDao(): GameRecordDao
    abstract fun streakDao(): StreakDao
    abstract fun stickerDao(): StickerDao
    abstract fun friendDao(): FriendDao
    abstract fun leaderboardDao(): LeaderboardDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Only first callers take the lock; applicationContext avoids holding a shorter-lived
         * Context.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock: another thread may have built it while this one waited.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "obsidian_sudoku.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
