/*
 * Implements SudokuDatabase for Room. It creates the DAO when first needed and supplies the open
 * delegate that creates, drops and checks the five tables. It also registers those tables for
 * change tracking and for clearing. When a new file is opened, createAllTables builds the schema
 * and stores the identity hash; each open then starts invalidation tracking, and onValidateSchema
 * compares the expected layout of each table against the live one. The same five table names
 * appear in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, and they must stay in step whenever an entity is added or renamed.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SudokuDatabase_Impl : SudokuDatabase() {
  /**
   * Built on the first sudokuDao() call and reused after that. Kotlin's default lazy is
   * synchronized, so concurrent first calls still get a single SudokuDao_Impl.
   */
  private val _sudokuDao: Lazy<SudokuDao> = lazy {
    SudokuDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 2 must equal the version in @Database. The first hash is the identity hash that
    // createAllTables stores in room_master_table, and the second is the legacy hash Room also
    // accepts when it compares the stored hash.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "aab2d9190ecd10ba706493fa28be868f", "efeed8f4983797f9cba982c170b6406f") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // id has no AUTOINCREMENT, so callers choose it; the DAO uses only row 1, giving one
        // active session.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `game_sessions` (`id` INTEGER NOT NULL, `difficulty` TEXT NOT NULL, `timerSeconds` INTEGER NOT NULL, `mistakes` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `isDaily` INTEGER NOT NULL, `boardData` TEXT NOT NULL, `solutionData` TEXT NOT NULL, `notesData` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The primary key dateString allows one row per date, so saveDailyChallenge with REPLACE
        // overwrites that day's record. completedAt is the only nullable column here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_challenges` (`dateString` TEXT NOT NULL, `difficulty` TEXT NOT NULL, `completed` INTEGER NOT NULL, `timeSpentSeconds` INTEGER NOT NULL, `mistakes` INTEGER NOT NULL, `starsAwarded` INTEGER NOT NULL, `completedAt` INTEGER, PRIMARY KEY(`dateString`))")
        // The primary key is a text id. Because insertStickers uses IGNORE, inserting the sticker
        // list again leaves the unlocked and unlockedAt values of existing rows as they are.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stickers` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `iconName` TEXT NOT NULL, `category` TEXT NOT NULL, `unlocked` INTEGER NOT NULL, `unlockedAt` INTEGER, PRIMARY KEY(`id`))")
        // The primary key difficulty means one stats row per difficulty string, which saveStats
        // replaces as a whole.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `game_stats` (`difficulty` TEXT NOT NULL, `gamesPlayed` INTEGER NOT NULL, `gamesWon` INTEGER NOT NULL, `bestTimeSeconds` INTEGER NOT NULL, `totalTimeSeconds` INTEGER NOT NULL, `winStreak` INTEGER NOT NULL, `perfectGames` INTEGER NOT NULL, PRIMARY KEY(`difficulty`))")
        // AUTOINCREMENT makes SQLite assign ids that are never reused, even after rows are
        // deleted; insertSolvedPuzzle returns the assigned row id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `solved_puzzles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `difficulty` TEXT NOT NULL, `timeSpentSeconds` INTEGER NOT NULL, `mistakes` INTEGER NOT NULL, `scoreEarned` INTEGER NOT NULL, `isDaily` INTEGER NOT NULL, `solvedAt` INTEGER NOT NULL)")
        // Room's bookkeeping table. It is not an entity, so it is missing from the drop, tracker
        // and clear lists.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed key 42 together with INSERT OR REPLACE keeps exactly one hash row, which is
        // overwritten each time the tables are recreated.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aab2d9190ecd10ba706493fa28be868f')")
      }

      // Used when the destructive fallback rebuilds the schema. room_master_table is left in place
      // and gets its hash rewritten by the createAllTables call that follows.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `game_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_challenges`")
        connection.execSQL("DROP TABLE IF EXISTS `stickers`")
        connection.execSQL("DROP TABLE IF EXISTS `game_stats`")
        connection.execSQL("DROP TABLE IF EXISTS `solved_puzzles`")
      }

      // Nothing is seeded on creation, so the stickers table starts empty until callers run
      // insertStickers.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Must run on every open so that writes to the five tables wake the DAO's Flow queries.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Removes FTS sync triggers before a migration runs; none of the tables here are FTS
        // tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in the order they are created. For each one it builds the expected
      // TableInfo and reads the actual one from the connection. It returns on the first mismatch
      // with both layouts in the message, so any later table is left unchecked.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsGameSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, notNull, position in the primary key (1 for the
        // first key column, 0 for a column outside the key), default value and origin. Here id is
        // NOT NULL and is the first key column.
        _columnsGameSessions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSessions.put("difficulty", TableInfo.Column("difficulty", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSessions.put("timerSeconds", TableInfo.Column("timerSeconds", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSessions.put("mistakes", TableInfo.Column("mistakes", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSessions.put("isPaused", TableInfo.Column("isPaused", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSessions.put("isDaily", TableInfo.Column("isDaily", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSessions.put("boardData", TableInfo.Column("boardData", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSessions.put("solutionData", TableInfo.Column("solutionData", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSessions.put("notesData", TableInfo.Column("notesData", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSessions.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // This table has no foreign keys or indices, so the expected sets are empty.
        val _foreignKeysGameSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGameSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGameSessions: TableInfo = TableInfo("game_sessions", _columnsGameSessions,
            _foreignKeysGameSessions, _indicesGameSessions)
        // Reads the columns, foreign keys and indices that the open file actually has for
        // game_sessions.
        val _existingGameSessions: TableInfo = read(connection, "game_sessions")
        // One difference in any column's type, nullability or key position fails validation, for
        // example a TEXT id or a nullable boardData.
        if (!_infoGameSessions.equals(_existingGameSessions)) {
          // trimMargin strips everything up to each | so the message lines start cleanly, with the
          // expected layout followed by the found one.
          return ValidationResult(false, """
              |game_sessions(com.example.data.model.GameSessionEntity).
              | Expected:
              |""".trimMargin() + _infoGameSessions + """
              |
              | Found:
              |""".trimMargin() + _existingGameSessions)
        }
        val _columnsDailyChallenges: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // A text primary key at position 1, matching PRIMARY KEY(dateString) in createAllTables.
        _columnsDailyChallenges.put("dateString", TableInfo.Column("dateString", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyChallenges.put("difficulty", TableInfo.Column("difficulty", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyChallenges.put("completed", TableInfo.Column("completed", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyChallenges.put("timeSpentSeconds", TableInfo.Column("timeSpentSeconds",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyChallenges.put("mistakes", TableInfo.Column("mistakes", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyChallenges.put("starsAwarded", TableInfo.Column("starsAwarded", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull is false here to match the nullable completedAt column; a NOT NULL column in the
        // file would fail the comparison.
        _columnsDailyChallenges.put("completedAt", TableInfo.Column("completedAt", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyChallenges: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyChallenges: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyChallenges: TableInfo = TableInfo("daily_challenges", _columnsDailyChallenges,
            _foreignKeysDailyChallenges, _indicesDailyChallenges)
        val _existingDailyChallenges: TableInfo = read(connection, "daily_challenges")
        if (!_infoDailyChallenges.equals(_existingDailyChallenges)) {
          return ValidationResult(false, """
              |daily_challenges(com.example.data.model.DailyChallengeEntity).
              | Expected:
              |""".trimMargin() + _infoDailyChallenges + """
              |
              | Found:
              |""".trimMargin() + _existingDailyChallenges)
        }
        val _columnsStickers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // A text id is the single key column, as in the CREATE statement for stickers.
        _columnsStickers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("description", TableInfo.Column("description", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("iconName", TableInfo.Column("iconName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStickers.put("unlocked", TableInfo.Column("unlocked", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Nullable, because unlockedAt stays null until unlockSticker or updateSticker sets it.
        _columnsStickers.put("unlockedAt", TableInfo.Column("unlockedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStickers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStickers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStickers: TableInfo = TableInfo("stickers", _columnsStickers, _foreignKeysStickers,
            _indicesStickers)
        val _existingStickers: TableInfo = read(connection, "stickers")
        if (!_infoStickers.equals(_existingStickers)) {
          return ValidationResult(false, """
              |stickers(com.example.data.model.StickerEntity).
              | Expected:
              |""".trimMargin() + _infoStickers + """
              |
              | Found:
              |""".trimMargin() + _existingStickers)
        }
        val _columnsGameStats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // difficulty is both the key and the only text column in game_stats.
        _columnsGameStats.put("difficulty", TableInfo.Column("difficulty", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("gamesPlayed", TableInfo.Column("gamesPlayed", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("gamesWon", TableInfo.Column("gamesWon", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("bestTimeSeconds", TableInfo.Column("bestTimeSeconds", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("totalTimeSeconds", TableInfo.Column("totalTimeSeconds", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("winStreak", TableInfo.Column("winStreak", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("perfectGames", TableInfo.Column("perfectGames", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGameStats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGameStats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGameStats: TableInfo = TableInfo("game_stats", _columnsGameStats,
            _foreignKeysGameStats, _indicesGameStats)
        val _existingGameStats: TableInfo = read(connection, "game_stats")
        if (!_infoGameStats.equals(_existingGameStats)) {
          return ValidationResult(false, """
              |game_stats(com.example.data.model.GameStatsEntity).
              | Expected:
              |""".trimMargin() + _infoGameStats + """
              |
              | Found:
              |""".trimMargin() + _existingGameStats)
        }
        val _columnsSolvedPuzzles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // TableInfo does not record AUTOINCREMENT, so this entry checks only INTEGER, NOT NULL and
        // key position 1.
        _columnsSolvedPuzzles.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSolvedPuzzles.put("difficulty", TableInfo.Column("difficulty", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSolvedPuzzles.put("timeSpentSeconds", TableInfo.Column("timeSpentSeconds", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSolvedPuzzles.put("mistakes", TableInfo.Column("mistakes", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSolvedPuzzles.put("scoreEarned", TableInfo.Column("scoreEarned", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSolvedPuzzles.put("isDaily", TableInfo.Column("isDaily", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSolvedPuzzles.put("solvedAt", TableInfo.Column("solvedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSolvedPuzzles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSolvedPuzzles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSolvedPuzzles: TableInfo = TableInfo("solved_puzzles", _columnsSolvedPuzzles,
            _foreignKeysSolvedPuzzles, _indicesSolvedPuzzles)
        val _existingSolvedPuzzles: TableInfo = read(connection, "solved_puzzles")
        if (!_infoSolvedPuzzles.equals(_existingSolvedPuzzles)) {
          return ValidationResult(false, """
              |solved_puzzles(com.example.data.model.SolvedPuzzleEntity).
              | Expected:
              |""".trimMargin() + _infoSolvedPuzzles + """
              |
              | Found:
              |""".trimMargin() + _existingSolvedPuzzles)
        }
        // Reached only when all five tables match what this code expects.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Lists the tables to watch for changes. The shadow-table and view maps are empty because no FTS
   * tables or views are declared.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "game_sessions",
        "daily_challenges", "stickers", "game_stats", "solved_puzzles")
  }

  public override fun clearAllTables() {
    // The false tells Room there are no foreign key constraints to defer while it deletes rows
    // from every listed table.
    super.performClear(false, "game_sessions", "daily_challenges", "stickers", "game_stats",
        "solved_puzzles")
  }

  /**
   * Maps the DAO to the converter classes that SudokuDao_Impl reports it needs, so Room can check
   * they were provided.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(SudokuDao::class, SudokuDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because no auto-migration specs exist.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns no migrations, so a version change falls to the destructive fallback set in
       * SudokuDatabase.getDatabase.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same DAO instance, created by the lazy field on first use.
   */
  public override fun sudokuDao(): SudokuDao = _sudokuDao.value
}
