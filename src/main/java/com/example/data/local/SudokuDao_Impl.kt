/*
 * Maps the app's Room entities to SQLite tables for saved games, daily challenges, stickers,
 * per-difficulty statistics and solved puzzles. The constructor builds one insert adapter per
 * entity and one update adapter for stickers, each holding a fixed SQL string and a bind routine
 * that fills its placeholders from an entity. Suspend writes run the adapters or hand-written SQL
 * inside a write transaction through performSuspending. Suspend reads open a read-only connection
 * and map a single row. Flow-returning queries go through createFlow, which reruns the mapping
 * block when Room reports a change to the listed table.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.DailyChallengeEntity
import com.example.data.model.GameSessionEntity
import com.example.data.model.GameStatsEntity
import com.example.data.model.SolvedPuzzleEntity
import com.example.data.model.StickerEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements SudokuDao over the RoomDatabase passed in. Every method borrows a connection from
 * that database for one block, prepares its statement there and closes it before returning. The
 * class holds no other mutable state.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class SudokuDao_Impl(
  __db: RoomDatabase,
) : SudokuDao {
  /**
   * Used by every query and write below, both to get connections and, through createFlow, to watch
   * tables for changes.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every save. Each adapter pairs the column list in its SQL
   * with the order in which bind fills the placeholders.
   */
  private val __insertAdapterOfGameSessionEntity: EntityInsertAdapter<GameSessionEntity>

  private val __insertAdapterOfDailyChallengeEntity: EntityInsertAdapter<DailyChallengeEntity>

  private val __insertAdapterOfStickerEntity: EntityInsertAdapter<StickerEntity>

  private val __insertAdapterOfGameStatsEntity: EntityInsertAdapter<GameStatsEntity>

  private val __insertAdapterOfSolvedPuzzleEntity: EntityInsertAdapter<SolvedPuzzleEntity>

  /**
   * The only update adapter; sticker rows are matched on their id column.
   */
  private val __updateAdapterOfStickerEntity: EntityDeleteOrUpdateAdapter<StickerEntity>
  /**
   * The adapters capture only their SQL and bind code, so the order of assignment here does not
   * matter. All of them must be set before any DAO method runs.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfGameSessionEntity = object : EntityInsertAdapter<GameSessionEntity>() {
      // With OR REPLACE, a row that conflicts on a key is deleted and the new row is written in
      // full. Saving a session therefore overwrites every column of the old row rather than
      // merging fields.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `game_sessions` (`id`,`difficulty`,`timerSeconds`,`mistakes`,`isPaused`,`isDaily`,`boardData`,`solutionData`,`notesData`,`lastUpdated`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GameSessionEntity) {
        // Placeholders are 1-based and follow the column list above. The id is bound as given, so
        // getActiveSession and clearActiveSession only see a session whose id is 1.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.difficulty)
        statement.bindLong(3, entity.timerSeconds)
        statement.bindLong(4, entity.mistakes.toLong())
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers below
        // turn any non-zero value back into true.
        val _tmp: Int = if (entity.isPaused) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.isDaily) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        statement.bindText(7, entity.boardData)
        statement.bindText(8, entity.solutionData)
        statement.bindText(9, entity.notesData)
        statement.bindLong(10, entity.lastUpdated)
      }
    }
    this.__insertAdapterOfDailyChallengeEntity = object : EntityInsertAdapter<DailyChallengeEntity>() {
      // The whole row is replaced on conflict. A caller that passes completedAt = null on a second
      // save clears any completion time stored before.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `daily_challenges` (`dateString`,`difficulty`,`completed`,`timeSpentSeconds`,`mistakes`,`starsAwarded`,`completedAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DailyChallengeEntity) {
        statement.bindText(1, entity.dateString)
        statement.bindText(2, entity.difficulty)
        val _tmp: Int = if (entity.completed) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        statement.bindLong(4, entity.timeSpentSeconds)
        statement.bindLong(5, entity.mistakes.toLong())
        statement.bindLong(6, entity.starsAwarded.toLong())
        // Copied into a local so the null check and the bind see the same value. A null becomes
        // SQL NULL, not 0, which lets the readers' isNull check restore it as null.
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpCompletedAt)
        }
      }
    }
    this.__insertAdapterOfStickerEntity = object : EntityInsertAdapter<StickerEntity>() {
      // OR IGNORE skips any sticker that conflicts with an existing row, so inserting the same
      // list twice keeps the first copy. Its unlocked flag and unlockedAt stay as they were.
      // Changes to existing stickers must go through updateSticker or unlockSticker.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `stickers` (`id`,`title`,`description`,`iconName`,`category`,`unlocked`,`unlockedAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: StickerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.iconName)
        statement.bindText(5, entity.category)
        val _tmp: Int = if (entity.unlocked) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmpUnlockedAt: Long? = entity.unlockedAt
        if (_tmpUnlockedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpUnlockedAt)
        }
      }
    }
    this.__insertAdapterOfGameStatsEntity = object : EntityInsertAdapter<GameStatsEntity>() {
      // Replaces the whole statistics row on conflict. Callers write back the full,
      // already-updated totals rather than increments.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `game_stats` (`difficulty`,`gamesPlayed`,`gamesWon`,`bestTimeSeconds`,`totalTimeSeconds`,`winStreak`,`perfectGames`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GameStatsEntity) {
        statement.bindText(1, entity.difficulty)
        statement.bindLong(2, entity.gamesPlayed.toLong())
        statement.bindLong(3, entity.gamesWon.toLong())
        statement.bindLong(4, entity.bestTimeSeconds)
        statement.bindLong(5, entity.totalTimeSeconds)
        statement.bindLong(6, entity.winStreak.toLong())
        statement.bindLong(7, entity.perfectGames.toLong())
      }
    }
    this.__insertAdapterOfSolvedPuzzleEntity = object : EntityInsertAdapter<SolvedPuzzleEntity>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, and SQLite then assigns a new row id for an
      // integer primary key. For example, id 0 inserts a new row and returns its fresh id. Id 7
      // instead replaces the row whose id is 7.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `solved_puzzles` (`id`,`difficulty`,`timeSpentSeconds`,`mistakes`,`scoreEarned`,`isDaily`,`solvedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SolvedPuzzleEntity) {
        // Bound as-is; the nullif in the SQL, not this code, decides whether 0 means new.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.difficulty)
        statement.bindLong(3, entity.timeSpentSeconds)
        statement.bindLong(4, entity.mistakes.toLong())
        statement.bindLong(5, entity.scoreEarned.toLong())
        val _tmp: Int = if (entity.isDaily) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.solvedAt)
      }
    }
    this.__updateAdapterOfStickerEntity = object : EntityDeleteOrUpdateAdapter<StickerEntity>() {
      // Sets all seven columns of the row whose id equals the eighth placeholder. If no row has
      // that id, nothing changes and no error is raised. OR ABORT rolls back only this statement
      // when a constraint fails.
      protected override fun createQuery(): String = "UPDATE OR ABORT `stickers` SET `id` = ?,`title` = ?,`description` = ?,`iconName` = ?,`category` = ?,`unlocked` = ?,`unlockedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: StickerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.iconName)
        statement.bindText(5, entity.category)
        val _tmp: Int = if (entity.unlocked) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmpUnlockedAt: Long? = entity.unlockedAt
        if (_tmpUnlockedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpUnlockedAt)
        }
        // The WHERE id comes from the same entity field as the SET id in placeholder 1, so this
        // update never moves a sticker to a new id.
        statement.bindText(8, entity.id)
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction. The insert is committed when the
   * block returns and rolled back if it throws.
   */
  public override suspend fun saveActiveSession(session: GameSessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGameSessionEntity.insert(_connection, session)
  }

  public override suspend fun saveDailyChallenge(challenge: DailyChallengeEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDailyChallengeEntity.insert(_connection, challenge)
  }

  /**
   * Inserts the list item by item on one connection in one transaction. Items that conflict are
   * skipped by OR IGNORE, and an empty list writes nothing.
   */
  public override suspend fun insertStickers(stickers: List<StickerEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStickerEntity.insert(_connection, stickers)
  }

  public override suspend fun saveStats(stats: GameStatsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGameStatsEntity.insert(_connection, stats)
  }

  /**
   * Returns the row id SQLite reports for this insert, which is the newly assigned id when 0 was
   * passed in.
   */
  public override suspend fun insertSolvedPuzzle(puzzle: SolvedPuzzleEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfSolvedPuzzleEntity.insertAndReturnId(_connection, puzzle)
    _result
  }

  /**
   * handle runs the UPDATE for this one sticker. The count of changed rows it yields is not passed
   * on; the method returns Unit.
   */
  public override suspend fun updateSticker(sticker: StickerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStickerEntity.handle(_connection, sticker)
  }

  public override fun getActiveSession(): Flow<GameSessionEntity?> {
    // Only the row with id 1 is read. The flow emits null until such a row exists.
    val _sql: String = "SELECT * FROM game_sessions WHERE id = 1 LIMIT 1"
    // The flag false means no transaction is opened around the read. The table list makes Room
    // rerun this block and emit again after each commit that touches game_sessions, including one
    // that does not change the row with id 1.
    return createFlow(__db, false, arrayOf("game_sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per run, because SELECT * does not fix their
        // order. A missing column makes the lookup throw before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfTimerSeconds: Int = getColumnIndexOrThrow(_stmt, "timerSeconds")
        val _columnIndexOfMistakes: Int = getColumnIndexOrThrow(_stmt, "mistakes")
        val _columnIndexOfIsPaused: Int = getColumnIndexOrThrow(_stmt, "isPaused")
        val _columnIndexOfIsDaily: Int = getColumnIndexOrThrow(_stmt, "isDaily")
        val _columnIndexOfBoardData: Int = getColumnIndexOrThrow(_stmt, "boardData")
        val _columnIndexOfSolutionData: Int = getColumnIndexOrThrow(_stmt, "solutionData")
        val _columnIndexOfNotesData: Int = getColumnIndexOrThrow(_stmt, "notesData")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
        // step() moves to the first result row and returns false when there is none. With LIMIT 1
        // at most one row is mapped.
        val _result: GameSessionEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpTimerSeconds: Long
          _tmpTimerSeconds = _stmt.getLong(_columnIndexOfTimerSeconds)
          val _tmpMistakes: Int
          _tmpMistakes = _stmt.getLong(_columnIndexOfMistakes).toInt()
          val _tmpIsPaused: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPaused).toInt()
          // Any non-zero stored value reads as true, so for example a stored 2 becomes true.
          _tmpIsPaused = _tmp != 0
          val _tmpIsDaily: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDaily).toInt()
          _tmpIsDaily = _tmp_1 != 0
          val _tmpBoardData: String
          _tmpBoardData = _stmt.getText(_columnIndexOfBoardData)
          val _tmpSolutionData: String
          _tmpSolutionData = _stmt.getText(_columnIndexOfSolutionData)
          val _tmpNotesData: String
          _tmpNotesData = _stmt.getText(_columnIndexOfNotesData)
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          _result = GameSessionEntity(_tmpId,_tmpDifficulty,_tmpTimerSeconds,_tmpMistakes,_tmpIsPaused,_tmpIsDaily,_tmpBoardData,_tmpSolutionData,_tmpNotesData,_tmpLastUpdated)
        } else {
          // No matching row yields null instead of an exception. Collectors must handle a null
          // emission.
          _result = null
        }
        return@createFlow _result
      } finally {
        // Runs on success and on a throw while mapping, so each run releases its prepared
        // statement before the next rerun prepares a new one.
        _stmt.close()
      }
    }
  }

  public override fun getAllDailyChallenges(): Flow<List<DailyChallengeEntity>> {
    // The sort compares dateString as text. Newest-first order only holds when the stored strings
    // sort lexically in date order.
    val _sql: String = "SELECT * FROM daily_challenges ORDER BY dateString DESC"
    return createFlow(__db, false, arrayOf("daily_challenges")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDateString: Int = getColumnIndexOrThrow(_stmt, "dateString")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
        val _columnIndexOfTimeSpentSeconds: Int = getColumnIndexOrThrow(_stmt, "timeSpentSeconds")
        val _columnIndexOfMistakes: Int = getColumnIndexOrThrow(_stmt, "mistakes")
        val _columnIndexOfStarsAwarded: Int = getColumnIndexOrThrow(_stmt, "starsAwarded")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        // A fresh list is built on each rerun, and an empty table emits an empty list, not null.
        val _result: MutableList<DailyChallengeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyChallengeEntity
          val _tmpDateString: String
          _tmpDateString = _stmt.getText(_columnIndexOfDateString)
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompleted).toInt()
          _tmpCompleted = _tmp != 0
          val _tmpTimeSpentSeconds: Long
          _tmpTimeSpentSeconds = _stmt.getLong(_columnIndexOfTimeSpentSeconds)
          val _tmpMistakes: Int
          _tmpMistakes = _stmt.getLong(_columnIndexOfMistakes).toInt()
          val _tmpStarsAwarded: Int
          _tmpStarsAwarded = _stmt.getLong(_columnIndexOfStarsAwarded).toInt()
          // completedAt is the only nullable column here, so it is the only one checked with
          // isNull before getLong.
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          _item = DailyChallengeEntity(_tmpDateString,_tmpDifficulty,_tmpCompleted,_tmpTimeSpentSeconds,_tmpMistakes,_tmpStarsAwarded,_tmpCompletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getDailyChallenge(date: String): DailyChallengeEntity? {
    val _sql: String = "SELECT * FROM daily_challenges WHERE dateString = ? LIMIT 1"
    // The first flag requests a read-only connection and the second skips a transaction. This is a
    // one-shot read that returns the current row once and then ends.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The date is bound as a parameter rather than pasted into the SQL text. Only an exact
        // string match of dateString is found.
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfDateString: Int = getColumnIndexOrThrow(_stmt, "dateString")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
        val _columnIndexOfTimeSpentSeconds: Int = getColumnIndexOrThrow(_stmt, "timeSpentSeconds")
        val _columnIndexOfMistakes: Int = getColumnIndexOrThrow(_stmt, "mistakes")
        val _columnIndexOfStarsAwarded: Int = getColumnIndexOrThrow(_stmt, "starsAwarded")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _result: DailyChallengeEntity?
        if (_stmt.step()) {
          val _tmpDateString: String
          _tmpDateString = _stmt.getText(_columnIndexOfDateString)
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompleted).toInt()
          _tmpCompleted = _tmp != 0
          val _tmpTimeSpentSeconds: Long
          _tmpTimeSpentSeconds = _stmt.getLong(_columnIndexOfTimeSpentSeconds)
          val _tmpMistakes: Int
          _tmpMistakes = _stmt.getLong(_columnIndexOfMistakes).toInt()
          val _tmpStarsAwarded: Int
          _tmpStarsAwarded = _stmt.getLong(_columnIndexOfStarsAwarded).toInt()
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          _result = DailyChallengeEntity(_tmpDateString,_tmpDifficulty,_tmpCompleted,_tmpTimeSpentSeconds,_tmpMistakes,_tmpStarsAwarded,_tmpCompletedAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeDailyChallenge(date: String): Flow<DailyChallengeEntity?> {
    val _sql: String = "SELECT * FROM daily_challenges WHERE dateString = ? LIMIT 1"
    // Same query and mapping as getDailyChallenge, but as a flow. It emits again whenever
    // daily_challenges is written, even if only another date's row changed.
    return createFlow(__db, false, arrayOf("daily_challenges")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfDateString: Int = getColumnIndexOrThrow(_stmt, "dateString")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfCompleted: Int = getColumnIndexOrThrow(_stmt, "completed")
        val _columnIndexOfTimeSpentSeconds: Int = getColumnIndexOrThrow(_stmt, "timeSpentSeconds")
        val _columnIndexOfMistakes: Int = getColumnIndexOrThrow(_stmt, "mistakes")
        val _columnIndexOfStarsAwarded: Int = getColumnIndexOrThrow(_stmt, "starsAwarded")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _result: DailyChallengeEntity?
        if (_stmt.step()) {
          val _tmpDateString: String
          _tmpDateString = _stmt.getText(_columnIndexOfDateString)
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompleted).toInt()
          _tmpCompleted = _tmp != 0
          val _tmpTimeSpentSeconds: Long
          _tmpTimeSpentSeconds = _stmt.getLong(_columnIndexOfTimeSpentSeconds)
          val _tmpMistakes: Int
          _tmpMistakes = _stmt.getLong(_columnIndexOfMistakes).toInt()
          val _tmpStarsAwarded: Int
          _tmpStarsAwarded = _stmt.getLong(_columnIndexOfStarsAwarded).toInt()
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          _result = DailyChallengeEntity(_tmpDateString,_tmpDifficulty,_tmpCompleted,_tmpTimeSpentSeconds,_tmpMistakes,_tmpStarsAwarded,_tmpCompletedAt)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllStickers(): Flow<List<StickerEntity>> {
    // unlocked DESC puts rows stored as 1 before rows stored as 0. Within each group, ids are
    // compared as text, so "s10" comes before "s2".
    val _sql: String = "SELECT * FROM stickers ORDER BY unlocked DESC, id ASC"
    return createFlow(__db, false, arrayOf("stickers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "iconName")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnlocked: Int = getColumnIndexOrThrow(_stmt, "unlocked")
        val _columnIndexOfUnlockedAt: Int = getColumnIndexOrThrow(_stmt, "unlockedAt")
        val _result: MutableList<StickerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StickerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpIconName: String
          _tmpIconName = _stmt.getText(_columnIndexOfIconName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnlocked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfUnlocked).toInt()
          _tmpUnlocked = _tmp != 0
          val _tmpUnlockedAt: Long?
          if (_stmt.isNull(_columnIndexOfUnlockedAt)) {
            _tmpUnlockedAt = null
          } else {
            _tmpUnlockedAt = _stmt.getLong(_columnIndexOfUnlockedAt)
          }
          _item = StickerEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpIconName,_tmpCategory,_tmpUnlocked,_tmpUnlockedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getUnlockedStickersCount(): Flow<Int> {
    // Counts only rows stored with exactly 1, which matches what the writers in this class produce
    // for true.
    val _sql: String = "SELECT COUNT(*) FROM stickers WHERE unlocked = 1"
    return createFlow(__db, false, arrayOf("stickers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // COUNT(*) always yields one row, so this branch is a fallback. An empty table already
          // returns 0 through the branch above.
          _result = 0
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one statistics row by exact difficulty text. The read uses a read-only connection
   * with no transaction.
   */
  public override suspend fun getStats(difficulty: String): GameStatsEntity? {
    val _sql: String = "SELECT * FROM game_stats WHERE difficulty = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, difficulty)
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfGamesPlayed: Int = getColumnIndexOrThrow(_stmt, "gamesPlayed")
        val _columnIndexOfGamesWon: Int = getColumnIndexOrThrow(_stmt, "gamesWon")
        val _columnIndexOfBestTimeSeconds: Int = getColumnIndexOrThrow(_stmt, "bestTimeSeconds")
        val _columnIndexOfTotalTimeSeconds: Int = getColumnIndexOrThrow(_stmt, "totalTimeSeconds")
        val _columnIndexOfWinStreak: Int = getColumnIndexOrThrow(_stmt, "winStreak")
        val _columnIndexOfPerfectGames: Int = getColumnIndexOrThrow(_stmt, "perfectGames")
        val _result: GameStatsEntity?
        if (_stmt.step()) {
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpGamesPlayed: Int
          _tmpGamesPlayed = _stmt.getLong(_columnIndexOfGamesPlayed).toInt()
          val _tmpGamesWon: Int
          _tmpGamesWon = _stmt.getLong(_columnIndexOfGamesWon).toInt()
          val _tmpBestTimeSeconds: Long
          _tmpBestTimeSeconds = _stmt.getLong(_columnIndexOfBestTimeSeconds)
          val _tmpTotalTimeSeconds: Long
          _tmpTotalTimeSeconds = _stmt.getLong(_columnIndexOfTotalTimeSeconds)
          val _tmpWinStreak: Int
          _tmpWinStreak = _stmt.getLong(_columnIndexOfWinStreak).toInt()
          val _tmpPerfectGames: Int
          _tmpPerfectGames = _stmt.getLong(_columnIndexOfPerfectGames).toInt()
          _result = GameStatsEntity(_tmpDifficulty,_tmpGamesPlayed,_tmpGamesWon,_tmpBestTimeSeconds,_tmpTotalTimeSeconds,_tmpWinStreak,_tmpPerfectGames)
        } else {
          // No stats yet for this difficulty returns null, so callers start from their own zero
          // values.
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllStats(): Flow<List<GameStatsEntity>> {
    // No ORDER BY, so SQLite may return the rows in any order. Callers that need a fixed order
    // must sort the list themselves.
    val _sql: String = "SELECT * FROM game_stats"
    return createFlow(__db, false, arrayOf("game_stats")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfGamesPlayed: Int = getColumnIndexOrThrow(_stmt, "gamesPlayed")
        val _columnIndexOfGamesWon: Int = getColumnIndexOrThrow(_stmt, "gamesWon")
        val _columnIndexOfBestTimeSeconds: Int = getColumnIndexOrThrow(_stmt, "bestTimeSeconds")
        val _columnIndexOfTotalTimeSeconds: Int = getColumnIndexOrThrow(_stmt, "totalTimeSeconds")
        val _columnIndexOfWinStreak: Int = getColumnIndexOrThrow(_stmt, "winStreak")
        val _columnIndexOfPerfectGames: Int = getColumnIndexOrThrow(_stmt, "perfectGames")
        val _result: MutableList<GameStatsEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GameStatsEntity
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpGamesPlayed: Int
          _tmpGamesPlayed = _stmt.getLong(_columnIndexOfGamesPlayed).toInt()
          val _tmpGamesWon: Int
          _tmpGamesWon = _stmt.getLong(_columnIndexOfGamesWon).toInt()
          val _tmpBestTimeSeconds: Long
          _tmpBestTimeSeconds = _stmt.getLong(_columnIndexOfBestTimeSeconds)
          val _tmpTotalTimeSeconds: Long
          _tmpTotalTimeSeconds = _stmt.getLong(_columnIndexOfTotalTimeSeconds)
          val _tmpWinStreak: Int
          _tmpWinStreak = _stmt.getLong(_columnIndexOfWinStreak).toInt()
          val _tmpPerfectGames: Int
          _tmpPerfectGames = _stmt.getLong(_columnIndexOfPerfectGames).toInt()
          _item = GameStatsEntity(_tmpDifficulty,_tmpGamesPlayed,_tmpGamesWon,_tmpBestTimeSeconds,_tmpTotalTimeSeconds,_tmpWinStreak,_tmpPerfectGames)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllSolvedPuzzles(): Flow<List<SolvedPuzzleEntity>> {
    // Most recent first by the stored solvedAt number. Rows with equal solvedAt come back in no
    // defined order.
    val _sql: String = "SELECT * FROM solved_puzzles ORDER BY solvedAt DESC"
    return createFlow(__db, false, arrayOf("solved_puzzles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfTimeSpentSeconds: Int = getColumnIndexOrThrow(_stmt, "timeSpentSeconds")
        val _columnIndexOfMistakes: Int = getColumnIndexOrThrow(_stmt, "mistakes")
        val _columnIndexOfScoreEarned: Int = getColumnIndexOrThrow(_stmt, "scoreEarned")
        val _columnIndexOfIsDaily: Int = getColumnIndexOrThrow(_stmt, "isDaily")
        val _columnIndexOfSolvedAt: Int = getColumnIndexOrThrow(_stmt, "solvedAt")
        val _result: MutableList<SolvedPuzzleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SolvedPuzzleEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpTimeSpentSeconds: Long
          _tmpTimeSpentSeconds = _stmt.getLong(_columnIndexOfTimeSpentSeconds)
          val _tmpMistakes: Int
          _tmpMistakes = _stmt.getLong(_columnIndexOfMistakes).toInt()
          val _tmpScoreEarned: Int
          _tmpScoreEarned = _stmt.getLong(_columnIndexOfScoreEarned).toInt()
          val _tmpIsDaily: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDaily).toInt()
          _tmpIsDaily = _tmp != 0
          val _tmpSolvedAt: Long
          _tmpSolvedAt = _stmt.getLong(_columnIndexOfSolvedAt)
          _item = SolvedPuzzleEntity(_tmpId,_tmpDifficulty,_tmpTimeSpentSeconds,_tmpMistakes,_tmpScoreEarned,_tmpIsDaily,_tmpSolvedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getSolvedPuzzlesByDifficulty(difficulty: String): Flow<List<SolvedPuzzleEntity>> {
    // The difficulty filter is an exact text match. The flow still reruns on any write to
    // solved_puzzles, including rows of other difficulties.
    val _sql: String = "SELECT * FROM solved_puzzles WHERE difficulty = ? ORDER BY solvedAt DESC"
    return createFlow(__db, false, arrayOf("solved_puzzles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, difficulty)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfTimeSpentSeconds: Int = getColumnIndexOrThrow(_stmt, "timeSpentSeconds")
        val _columnIndexOfMistakes: Int = getColumnIndexOrThrow(_stmt, "mistakes")
        val _columnIndexOfScoreEarned: Int = getColumnIndexOrThrow(_stmt, "scoreEarned")
        val _columnIndexOfIsDaily: Int = getColumnIndexOrThrow(_stmt, "isDaily")
        val _columnIndexOfSolvedAt: Int = getColumnIndexOrThrow(_stmt, "solvedAt")
        val _result: MutableList<SolvedPuzzleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SolvedPuzzleEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpTimeSpentSeconds: Long
          _tmpTimeSpentSeconds = _stmt.getLong(_columnIndexOfTimeSpentSeconds)
          val _tmpMistakes: Int
          _tmpMistakes = _stmt.getLong(_columnIndexOfMistakes).toInt()
          val _tmpScoreEarned: Int
          _tmpScoreEarned = _stmt.getLong(_columnIndexOfScoreEarned).toInt()
          val _tmpIsDaily: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDaily).toInt()
          _tmpIsDaily = _tmp != 0
          val _tmpSolvedAt: Long
          _tmpSolvedAt = _stmt.getLong(_columnIndexOfSolvedAt)
          _item = SolvedPuzzleEntity(_tmpId,_tmpDifficulty,_tmpTimeSpentSeconds,_tmpMistakes,_tmpScoreEarned,_tmpIsDaily,_tmpSolvedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getSolvedPuzzlesCount(): Flow<Int> {
    // Emits the total row count and re-emits after each insert into solved_puzzles.
    val _sql: String = "SELECT COUNT(*) FROM solved_puzzles"
    return createFlow(__db, false, arrayOf("solved_puzzles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearActiveSession() {
    // Deletes only the row with id 1, the same row getActiveSession reads. When no such row exists
    // the statement succeeds and changes nothing.
    val _sql: String = "DELETE FROM game_sessions WHERE id = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE returns no rows, so one step() runs it to completion. The result of step() is
        // not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlocks one sticker and returns the number of rows changed. Only an unknown id or an
   * already-unlocked sticker gives 0; any other call gives 1.
   */
  public override suspend fun unlockSticker(id: String, timestamp: Long): Int {
    // The unlocked = 0 condition keeps the first unlockedAt. Calling again with a later timestamp
    // leaves the stored time alone and returns 0.
    val _sql: String = "UPDATE stickers SET unlocked = 1, unlockedAt = ? WHERE id = ? AND unlocked = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The placeholders are bound in SQL order: the timestamp first for SET, then the id for
        // WHERE.
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        // Reads SQLite's changed-row count for the last statement on this same connection. It must
        // run right after step() and before any other write. For example, the first unlock of an
        // id returns 1, and a repeat of that call returns 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every entity field here maps straight to a text or integer column, with booleans stored as 0
     * or 1. That is why no type converters are listed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
