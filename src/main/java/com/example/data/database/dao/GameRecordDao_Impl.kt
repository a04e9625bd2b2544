/*
 * Saves and reads a single in-progress puzzle session in the active_games table, using Room's
 * connection helpers. All writes go through one insert adapter, whose SQL column list and bind
 * positions must stay in step. Both readers run the same SELECT for row id 1 and map each column
 * by name into a GameRecordEntity. getActiveGame returns a Flow that runs again whenever
 * active_games changes, so saves and clearActiveGame reach its collectors, while getActiveGameSync
 * reads once. Both readers return null when no row with id 1 exists.
 */
package com.example.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.database.entity.GameRecordEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements GameRecordDao on the given RoomDatabase and keeps no rows in memory, so every call
 * goes to the database.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class GameRecordDao_Impl(
  __db: RoomDatabase,
) : GameRecordDao {
  /**
   * Every read and write gets its connection from this instance, and createFlow uses it to watch
   * active_games for changes.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertOrUpdateGame call.
   */
  private val __insertAdapterOfGameRecordEntity: EntityInsertAdapter<GameRecordEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGameRecordEntity = object : EntityInsertAdapter<GameRecordEntity>() {
      // With INSERT OR REPLACE, a new row that clashes with an existing one on a unique or primary
      // key replaces the old row instead of making the insert fail, so saving the same game again
      // overwrites it.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `active_games` (`id`,`difficulty`,`isDaily`,`dailyDate`,`initialBoard`,`currentBoard`,`solutionBoard`,`notesBoard`,`elapsedSeconds`,`isPaused`,`mistakes`,`hintsUsed`,`isCompleted`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder positions follow the column list above: 1 is id, 8 is notesBoard and 14 is
      // timestamp. Adding or reordering a column means editing both the SQL and these binds
      // together.
      protected override fun bind(statement: SQLiteStatement, entity: GameRecordEntity) {
        // The id is bound as given and not forced to 1, so a record saved with any other id is
        // stored but never returned by getActiveGame or getActiveGameSync, which only look up id
        // 1.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.difficulty)
        // Booleans are stored as 1 or 0 in integer columns, and the readers below turn them back
        // into booleans with != 0.
        val _tmp: Int = if (entity.isDaily) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        statement.bindText(4, entity.dailyDate)
        statement.bindText(5, entity.initialBoard)
        statement.bindText(6, entity.currentBoard)
        statement.bindText(7, entity.solutionBoard)
        statement.bindText(8, entity.notesBoard)
        statement.bindLong(9, entity.elapsedSeconds)
        val _tmp_1: Int = if (entity.isPaused) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        statement.bindLong(11, entity.mistakes.toLong())
        statement.bindLong(12, entity.hintsUsed.toLong())
        val _tmp_2: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        statement.bindLong(14, entity.timestamp)
      }
    }
  }

  /**
   * The false/true flags make this a read-write call inside a transaction. The adapter prepares
   * the INSERT, binds game and steps it.
   */
  public override suspend fun insertOrUpdateGame(game: GameRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGameRecordEntity.insert(_connection, game)
  }

  public override fun getActiveGame(): Flow<GameRecordEntity?> {
    // Row id 1 is the single active-game slot; LIMIT 1 together with the one step() below reads at
    // most one row.
    val _sql: String = "SELECT * FROM active_games WHERE id = 1 LIMIT 1"
    // createFlow runs the block when collection starts and again each time a write invalidates
    // active_games, for example after insertOrUpdateGame or clearActiveGame, and emits the newly
    // mapped value. The false flag means the query is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("active_games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name because the column order of SELECT * follows the table
        // schema. A column missing from the result makes the lookup throw, and the finally block
        // still closes the statement.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsDaily: Int = getColumnIndexOrThrow(_stmt, "isDaily")
        val _columnIndexOfDailyDate: Int = getColumnIndexOrThrow(_stmt, "dailyDate")
        val _columnIndexOfInitialBoard: Int = getColumnIndexOrThrow(_stmt, "initialBoard")
        val _columnIndexOfCurrentBoard: Int = getColumnIndexOrThrow(_stmt, "currentBoard")
        val _columnIndexOfSolutionBoard: Int = getColumnIndexOrThrow(_stmt, "solutionBoard")
        val _columnIndexOfNotesBoard: Int = getColumnIndexOrThrow(_stmt, "notesBoard")
        val _columnIndexOfElapsedSeconds: Int = getColumnIndexOrThrow(_stmt, "elapsedSeconds")
        val _columnIndexOfIsPaused: Int = getColumnIndexOrThrow(_stmt, "isPaused")
        val _columnIndexOfMistakes: Int = getColumnIndexOrThrow(_stmt, "mistakes")
        val _columnIndexOfHintsUsed: Int = getColumnIndexOrThrow(_stmt, "hintsUsed")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // Stays null when step() finds no row, so a table without id 1 emits null instead of
        // throwing.
        val _result: GameRecordEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // id is read as a Long and narrowed to Int, which mirrors the toLong() widening in bind.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpIsDaily: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDaily).toInt()
          // Any nonzero stored value reads as true: 1 or 2 gives true, and only 0 gives false.
          _tmpIsDaily = _tmp != 0
          val _tmpDailyDate: String
          _tmpDailyDate = _stmt.getText(_columnIndexOfDailyDate)
          val _tmpInitialBoard: String
          _tmpInitialBoard = _stmt.getText(_columnIndexOfInitialBoard)
          val _tmpCurrentBoard: String
          _tmpCurrentBoard = _stmt.getText(_columnIndexOfCurrentBoard)
          val _tmpSolutionBoard: String
          _tmpSolutionBoard = _stmt.getText(_columnIndexOfSolutionBoard)
          val _tmpNotesBoard: String
          _tmpNotesBoard = _stmt.getText(_columnIndexOfNotesBoard)
          val _tmpElapsedSeconds: Long
          _tmpElapsedSeconds = _stmt.getLong(_columnIndexOfElapsedSeconds)
          val _tmpIsPaused: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPaused).toInt()
          _tmpIsPaused = _tmp_1 != 0
          val _tmpMistakes: Int
          _tmpMistakes = _stmt.getLong(_columnIndexOfMistakes).toInt()
          val _tmpHintsUsed: Int
          _tmpHintsUsed = _stmt.getLong(_columnIndexOfHintsUsed).toInt()
          val _tmpIsCompleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp_2 != 0
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _result = GameRecordEntity(
            id = _tmpId,
            difficulty = _tmpDifficulty,
            isDaily = _tmpIsDaily,
            dailyDate = _tmpDailyDate,
            initialBoard = _tmpInitialBoard,
            currentBoard = _tmpCurrentBoard,
            solutionBoard = _tmpSolutionBoard,
            notesBoard = _tmpNotesBoard,
            elapsedSeconds = _tmpElapsedSeconds,
            isPaused = _tmpIsPaused,
            mistakes = _tmpMistakes,
            hintsUsed = _tmpHintsUsed,
            isCompleted = _tmpIsCompleted,
            timestamp = _tmpTimestamp,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement after every run, including when
        // mapping throws. Each re-run of the flow prepares it again.
        _stmt.close()
      }
    }
  }

  /**
   * Reads the same row as getActiveGame once, for callers that need the current value rather than
   * a stream.
   */
  public override suspend fun getActiveGameSync(): GameRecordEntity? {
    val _sql: String = "SELECT * FROM active_games WHERE id = 1 LIMIT 1"
    // The true/false flags make this a read-only call with no transaction around the single
    // SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsDaily: Int = getColumnIndexOrThrow(_stmt, "isDaily")
        val _columnIndexOfDailyDate: Int = getColumnIndexOrThrow(_stmt, "dailyDate")
        val _columnIndexOfInitialBoard: Int = getColumnIndexOrThrow(_stmt, "initialBoard")
        val _columnIndexOfCurrentBoard: Int = getColumnIndexOrThrow(_stmt, "currentBoard")
        val _columnIndexOfSolutionBoard: Int = getColumnIndexOrThrow(_stmt, "solutionBoard")
        val _columnIndexOfNotesBoard: Int = getColumnIndexOrThrow(_stmt, "notesBoard")
        val _columnIndexOfElapsedSeconds: Int = getColumnIndexOrThrow(_stmt, "elapsedSeconds")
        val _columnIndexOfIsPaused: Int = getColumnIndexOrThrow(_stmt, "isPaused")
        val _columnIndexOfMistakes: Int = getColumnIndexOrThrow(_stmt, "mistakes")
        val _columnIndexOfHintsUsed: Int = getColumnIndexOrThrow(_stmt, "hintsUsed")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // Uses the same mapping as getActiveGame, so any column change must be made in both
        // readers and in the insert adapter.
        val _result: GameRecordEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpIsDaily: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDaily).toInt()
          _tmpIsDaily = _tmp != 0
          val _tmpDailyDate: String
          _tmpDailyDate = _stmt.getText(_columnIndexOfDailyDate)
          val _tmpInitialBoard: String
          _tmpInitialBoard = _stmt.getText(_columnIndexOfInitialBoard)
          val _tmpCurrentBoard: String
          _tmpCurrentBoard = _stmt.getText(_columnIndexOfCurrentBoard)
          val _tmpSolutionBoard: String
          _tmpSolutionBoard = _stmt.getText(_columnIndexOfSolutionBoard)
          val _tmpNotesBoard: String
          _tmpNotesBoard = _stmt.getText(_columnIndexOfNotesBoard)
          val _tmpElapsedSeconds: Long
          _tmpElapsedSeconds = _stmt.getLong(_columnIndexOfElapsedSeconds)
          val _tmpIsPaused: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPaused).toInt()
          _tmpIsPaused = _tmp_1 != 0
          val _tmpMistakes: Int
          _tmpMistakes = _stmt.getLong(_columnIndexOfMistakes).toInt()
          val _tmpHintsUsed: Int
          _tmpHintsUsed = _stmt.getLong(_columnIndexOfHintsUsed).toInt()
          val _tmpIsCompleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp_2 != 0
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _result = GameRecordEntity(
            id = _tmpId,
            difficulty = _tmpDifficulty,
            isDaily = _tmpIsDaily,
            dailyDate = _tmpDailyDate,
            initialBoard = _tmpInitialBoard,
            currentBoard = _tmpCurrentBoard,
            solutionBoard = _tmpSolutionBoard,
            notesBoard = _tmpNotesBoard,
            elapsedSeconds = _tmpElapsedSeconds,
            isPaused = _tmpIsPaused,
            mistakes = _tmpMistakes,
            hintsUsed = _tmpHintsUsed,
            isCompleted = _tmpIsCompleted,
            timestamp = _tmpTimestamp,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the active-game slot; after this, both readers return null for id 1.
   */
  public override suspend fun clearActiveGame(): Unit {
    val _sql: String = "DELETE FROM active_games WHERE id = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step() runs the DELETE. If no row has id 1, nothing is deleted and nothing is
        // thrown.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column binds directly as a Long or as text, so this DAO registers no
     * type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
