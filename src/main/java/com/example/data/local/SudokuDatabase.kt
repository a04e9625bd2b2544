/*
 * Defines the Room database that holds the five entity tables at schema version 2. It hands out
 * one shared instance per process through getDatabase, which builds it on the first call.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.model.DailyChallengeEntity
import com.example.data.model.GameSessionEntity
import com.example.data.model.GameStatsEntity
import com.example.data.model.SolvedPuzzleEntity
import com.example.data.model.StickerEntity

/**
 * No migrations are supplied, so when Room opens a file with a different version,
 * fallbackToDestructiveMigration drops and recreates all tables, and all saved progress is lost.
 */
@Database(
    entities = [
        GameSessionEntity::class,
        DailyChallengeEntity::class,
        StickerEntity::class,
        GameStatsEntity::class,
        SolvedPuzzleEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class SudokuDatabase : RoomDatabase() {
    abstract fun sudokuDao(): SudokuDao

    companion object {
        @Volatile
        private var INSTANCE: SudokuDatabase? = null

        fun getDatabase(context: Context): SudokuDatabase {
            // When an instance already exists, it is returned without taking the lock.
            return INSTANCE ?: synchronized(this) {
                // Uses the application context so the database does not hold on to an Activity or
                // other short-lived context.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    SudokuDatabase::class.java,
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
