/*
 * Implements AppDatabase for Room by creating, dropping and checking the five tables and by
 * building one DAO implementation per table on demand. When Room opens the file it calls
 * createOpenDelegate. That delegate's createAllTables runs on a new database, onValidateSchema
 * compares each table on disk with the columns the entities expect, and onOpen starts the
 * invalidation tracker. createInvalidationTracker and clearAllTables name the same five tables as
 * the SQL, so a table added to one place must be added to all of them. Every DAO receives this
 * database object, so every DAO shares its connections and tracker.
 */
package com.example.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.example.data.database.dao.FriendDao
import com.example.data.database.dao.FriendDao_Impl
import com.example.data.database.dao.GameRecordDao
import com.example.data.database.dao.GameRecordDao_Impl
import com.example.data.database.dao.LeaderboardDao
import com.example.data.database.dao.LeaderboardDao_Impl
import com.example.data.database.dao.StickerDao
import com.example.data.database.dao.StickerDao_Impl
import com.example.data.database.dao.StreakDao
import com.example.data.database.dao.StreakDao_Impl
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first gameDao() call. Kotlin's lazy is synchronized by default, so concurrent
   * callers get the same DAO object.
   */
  private val gameRecordDaoLazy: Lazy<GameRecordDao> = lazy {
    GameRecordDao_Impl(this)
  }

  private val streakDaoLazy: Lazy<StreakDao> = lazy {
    StreakDao_Impl(this)
  }

  /**
   * The stickers DAO follows the same pattern: one object per database instance, created on first
   * use.
   */
  private val stickerDaoLazy: Lazy<StickerDao> = lazy {
    StickerDao_Impl(this)
  }

  private val friendDaoLazy: Lazy<FriendDao> = lazy {
    FriendDao_Impl(this)
  }

  /**
   * Each of the five lazy fields works the same way. Nothing is built until its getter is first
   * called.
   */
  private val leaderboardDaoLazy: Lazy<LeaderboardDao> = lazy {
    LeaderboardDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "114b20d2ab866103d498170e39e20658", "72abed6ce100993eb99b72feb092478f") {
      // Runs on a newly created file. IF NOT EXISTS keeps a table that is already present from
      // raising an error. Each table has a single primary-key column named id, and the column
      // order and types here must agree with the expected TableInfo built in onValidateSchema.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column of active_games is NOT NULL, so each game row must supply all fourteen
        // values.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `active_games` (`id` INTEGER NOT NULL, `difficulty` TEXT NOT NULL, `isDaily` INTEGER NOT NULL, `dailyDate` TEXT NOT NULL, `initialBoard` TEXT NOT NULL, `currentBoard` TEXT NOT NULL, `solutionBoard` TEXT NOT NULL, `notesBoard` TEXT NOT NULL, `elapsedSeconds` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `mistakes` INTEGER NOT NULL, `hintsUsed` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `streak_record` (`id` INTEGER NOT NULL, `currentStreak` INTEGER NOT NULL, `maxStreak` INTEGER NOT NULL, `lastCompletedDate` TEXT NOT NULL, `completedDailyDates` TEXT NOT NULL, `totalGamesWon` INTEGER NOT NULL, `totalTimePlayedSeconds` INTEGER NOT NULL, `featuredStickerId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // unlockedAt is the only column among all five tables that accepts NULL, and validation
        // expects exactly that.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stickers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `iconName` TEXT NOT NULL, `rarity` TEXT NOT NULL, `unlockCriteria` TEXT NOT NULL, `isUnlocked` INTEGER NOT NULL, `unlockedAt` INTEGER, PRIMARY KEY(`id`))")
        // The friends and daily_leaderboard tables both use a TEXT id as the primary key, not an
        // integer.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `friends` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `avatarColor` INTEGER NOT NULL, `currentStreak` INTEGER NOT NULL, `friendCode` TEXT NOT NULL, `lastActiveIso` TEXT NOT NULL, `kudosCount` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_leaderboard` (`id` TEXT NOT NULL, `dateIso` TEXT NOT NULL, `playerName` TEXT NOT NULL, `elapsedSeconds` INTEGER NOT NULL, `mistakes` INTEGER NOT NULL, `rank` INTEGER NOT NULL, `isUser` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table stores the schema identity hash, which is checked when the file is
        // later opened.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps exactly one row, overwriting any hash stored
        // before.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '114b20d2ab866103d498170e39e20658')")
      }

      // Drops only the five entity tables. room_master_table stays, and createAllTables later
      // replaces its single row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `active_games`")
        connection.execSQL("DROP TABLE IF EXISTS `streak_record`")
        connection.execSQL("DROP TABLE IF EXISTS `stickers`")
        connection.execSQL("DROP TABLE IF EXISTS `friends`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_leaderboard`")
      }

      // Empty: no rows are seeded after the tables are created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking on every open, so queries that observe these tables are told about
      // writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes Room's FTS sync triggers before any migration runs, so the migration can alter
      // tables without them.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Empty: nothing needs to be rebuilt after a migration.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the five tables one after another. For each, it builds the expected TableInfo,
      // reads the real one with TableInfo.read and compares the two. The first mismatch returns a
      // failed result, and the tables after it are not checked. In each Column, the fourth
      // argument is the position of the column in the primary key: 1 marks id as the only key
      // column, and 0 means the column is not part of the key.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsActiveGames: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // For example, if the file's active_games lacked hintsUsed, the column maps would differ
        // and the result would name GameRecordEntity with both layouts.
        _columnsActiveGames.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("difficulty", TableInfo.Column("difficulty", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("isDaily", TableInfo.Column("isDaily", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("dailyDate", TableInfo.Column("dailyDate", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("initialBoard", TableInfo.Column("initialBoard", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("currentBoard", TableInfo.Column("currentBoard", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("solutionBoard", TableInfo.Column("solutionBoard", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("notesBoard", TableInfo.Column("notesBoard", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("elapsedSeconds", TableInfo.Column("elapsedSeconds", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("isPaused", TableInfo.Column("isPaused", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("mistakes", TableInfo.Column("mistakes", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("hintsUsed", TableInfo.Column("hintsUsed", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("isCompleted", TableInfo.Column("isCompleted", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActiveGames.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the table on disk must also have no foreign keys and no indices for the
        // equals check to pass.
        val _foreignKeysActiveGames: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesActiveGames: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoActiveGames: TableInfo = TableInfo("active_games", _columnsActiveGames,
            _foreignKeysActiveGames, _indicesActiveGames)
        val _existingActiveGames: TableInfo = TableInfo.read(connection, "active_games")
        // The failure message puts the expected layout, then the layout found on disk, after the
        // table and entity name.
        if (!_infoActiveGames.equals(_existingActiveGames)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |active_games(com.example.data.database.entity.GameRecordEntity).
              | Expected:
              |""".trimMargin() + _infoActiveGames + """
              |
              | Found:
              |""".trimMargin() + _existingActiveGames)
        }
        // The streak_record check begins only after active_games has passed, and the same holds
        // for each later table.
        val _columnsStreakRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStreakRecord.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStreakRecord.put("currentStreak", TableInfo.Column("currentStreak", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreakRecord.put("maxStreak", TableInfo.Column("maxStreak", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStreakRecord.put("lastCompletedDate", TableInfo.Column("lastCompletedDate", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreakRecord.put("completedDailyDates", TableInfo.Column("completedDailyDates",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreakRecord.put("totalGamesWon", TableInfo.Column("totalGamesWon", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreakRecord.put("totalTimePlayedSeconds", TableInfo.Column("totalTimePlayedSeconds",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreakRecord.put("featuredStickerId", TableInfo.Column("featuredStickerId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStreakRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStreakRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStreakRecord: TableInfo = TableInfo("streak_record", _columnsStreakRecord,
            _foreignKeysStreakRecord, _indicesStreakRecord)
        // Reads the live layout of streak_record through the same connection that Room is opening.
        val _existingStreakRecord: TableInfo = TableInfo.read(connection, "streak_record")
        if (!_infoStreakRecord.equals(_existingStreakRecord)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |streak_record(com.example.data.database.entity.StreakRecordEntity).
              | Expected:
              |""".trimMargin() + _infoStreakRecord + """
              |
              | Found:
              |""".trimMargin() + _existingStreakRecord)
        }
        val _columnsStickers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStickers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("description", TableInfo.Column("description", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("iconName", TableInfo.Column("iconName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("rarity", TableInfo.Column("rarity", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("unlockCriteria", TableInfo.Column("unlockCriteria", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("isUnlocked", TableInfo.Column("isUnlocked", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // notNull is false here, matching the nullable unlockedAt column in the CREATE statement.
        _columnsStickers.put("unlockedAt", TableInfo.Column("unlockedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStickers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStickers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStickers: TableInfo = TableInfo("stickers", _columnsStickers, _foreignKeysStickers,
            _indicesStickers)
        val _existingStickers: TableInfo = TableInfo.read(connection, "stickers")
        if (!_infoStickers.equals(_existingStickers)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |stickers(com.example.data.database.entity.StickerEntity).
              | Expected:
              |""".trimMargin() + _infoStickers + """
              |
              | Found:
              |""".trimMargin() + _existingStickers)
        }
        // The friends table is checked with the same expected-versus-found pattern and a TEXT
        // primary key.
        val _columnsFriends: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFriends.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("avatarColor", TableInfo.Column("avatarColor", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("currentStreak", TableInfo.Column("currentStreak", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("friendCode", TableInfo.Column("friendCode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("lastActiveIso", TableInfo.Column("lastActiveIso", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("kudosCount", TableInfo.Column("kudosCount", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFriends: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFriends: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFriends: TableInfo = TableInfo("friends", _columnsFriends, _foreignKeysFriends,
            _indicesFriends)
        val _existingFriends: TableInfo = TableInfo.read(connection, "friends")
        if (!_infoFriends.equals(_existingFriends)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |friends(com.example.data.database.entity.FriendEntity).
              | Expected:
              |""".trimMargin() + _infoFriends + """
              |
              | Found:
              |""".trimMargin() + _existingFriends)
        }
        // daily_leaderboard is the last table checked. Its columns must match in name, type,
        // nullability and key position.
        val _columnsDailyLeaderboard: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDailyLeaderboard.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyLeaderboard.put("dateIso", TableInfo.Column("dateIso", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyLeaderboard.put("playerName", TableInfo.Column("playerName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyLeaderboard.put("elapsedSeconds", TableInfo.Column("elapsedSeconds", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyLeaderboard.put("mistakes", TableInfo.Column("mistakes", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyLeaderboard.put("rank", TableInfo.Column("rank", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyLeaderboard.put("isUser", TableInfo.Column("isUser", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyLeaderboard: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyLeaderboard: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyLeaderboard: TableInfo = TableInfo("daily_leaderboard",
            _columnsDailyLeaderboard, _foreignKeysDailyLeaderboard, _indicesDailyLeaderboard)
        val _existingDailyLeaderboard: TableInfo = TableInfo.read(connection, "daily_leaderboard")
        if (!_infoDailyLeaderboard.equals(_existingDailyLeaderboard)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |daily_leaderboard(com.example.data.database.entity.DailyLeaderboardEntity).
              | Expected:
              |""".trimMargin() + _infoDailyLeaderboard + """
              |
              | Found:
              |""".trimMargin() + _existingDailyLeaderboard)
        }
        // Reached only if all five tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Tracks the same five table names. The empty maps mean no FTS shadow tables and no views need
   * mapping to base tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "active_games", "streak_record",
        "stickers", "friends", "daily_leaderboard")
  }

  /**
   * Deletes every row from the five tables but keeps the tables themselves. The false argument is
   * the foreign-key flag, and no table here declares a foreign key.
   */
  public override fun clearAllTables() {
    super.performClear(false, "active_games", "streak_record", "stickers", "friends",
        "daily_leaderboard")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, so Room
   * can check that they were supplied to the builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(GameRecordDao::class, GameRecordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(StreakDao::class, StreakDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(StickerDao::class, StickerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FriendDao::class, FriendDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LeaderboardDao::class, LeaderboardDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set: no auto-migration specs exist.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so any version change relies on the destructive fallback that
   * AppDatabase sets on its builder.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading the lazy value means repeated calls return one DAO object per database instance.
   */
  public override fun gameDao(): GameRecordDao = gameRecordDaoLazy.value

  public override fun streakDao(): StreakDao = streakDaoLazy.value

  public override fun stickerDao(): StickerDao = stickerDaoLazy.value

  public override fun friendDao(): FriendDao = friendDaoLazy.value

  /**
   * The last getter works like the other four, returning the lazily built leaderboard DAO.
   */
  public override fun leaderboardDao(): LeaderboardDao = leaderboardDaoLazy.value
}
