/*
 * Stores and streams daily leaderboard rows in daily_leaderboard. One insert adapter binds each
 * DailyLeaderboardEntity into an INSERT OR REPLACE. getLeaderboardForDate maps the rows for one
 * date back into entities through a Flow that queries again whenever the table changes. The
 * adapter's bind positions and the reader's name lookups must cover the same seven columns.
 */
package com.example.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.database.entity.DailyLeaderboardEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class LeaderboardDao_Impl(
  __db: RoomDatabase,
) : LeaderboardDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDailyLeaderboardEntity: EntityInsertAdapter<DailyLeaderboardEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfDailyLeaderboardEntity = object :
        EntityInsertAdapter<DailyLeaderboardEntity>() {
      // A new row that clashes with an existing one on a unique or primary key replaces it, so
      // inserting an entry with an existing String id again updates that entry instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `daily_leaderboard` (`id`,`dateIso`,`playerName`,`elapsedSeconds`,`mistakes`,`rank`,`isUser`) VALUES (?,?,?,?,?,?,?)"

      // Positions 1 to 7 follow the column list above, and isUser is stored as 1 or 0.
      protected override fun bind(statement: SQLiteStatement, entity: DailyLeaderboardEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.dateIso)
        statement.bindText(3, entity.playerName)
        statement.bindLong(4, entity.elapsedSeconds)
        statement.bindLong(5, entity.mistakes.toLong())
        statement.bindLong(6, entity.rank.toLong())
        val _tmp: Int = if (entity.isUser) 1 else 0
        statement.bindLong(7, _tmp.toLong())
      }
    }
  }

  /**
   * The whole list is written inside one transaction, so it is saved together or not at all. The
   * adapter inserts the elements in order, and an empty list writes nothing.
   */
  public override suspend fun insertLeaderboardEntries(entries: List<DailyLeaderboardEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDailyLeaderboardEntity.insert(_connection, entries)
  }

  public override fun getLeaderboardForDate(date: String): Flow<List<DailyLeaderboardEntity>> {
    val _sql: String = "SELECT * FROM daily_leaderboard WHERE dateIso = ? ORDER BY elapsedSeconds ASC, mistakes ASC"
    // Runs the query again and emits a new list whenever daily_leaderboard is written, for example
    // after insertLeaderboardEntries. The false flag means the query is not wrapped in a
    // transaction.
    return createFlow(__db, false, arrayOf("daily_leaderboard")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The date is the only argument and fills the single ? in the WHERE clause, so it must
        // match the stored dateIso text exactly.
        _stmt.bindText(_argIndex, date)
        // Columns are looked up by name because the column order of SELECT * follows the table
        // schema; a missing column makes the lookup throw.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDateIso: Int = getColumnIndexOrThrow(_stmt, "dateIso")
        val _columnIndexOfPlayerName: Int = getColumnIndexOrThrow(_stmt, "playerName")
        val _columnIndexOfElapsedSeconds: Int = getColumnIndexOrThrow(_stmt, "elapsedSeconds")
        val _columnIndexOfMistakes: Int = getColumnIndexOrThrow(_stmt, "mistakes")
        val _columnIndexOfRank: Int = getColumnIndexOrThrow(_stmt, "rank")
        val _columnIndexOfIsUser: Int = getColumnIndexOrThrow(_stmt, "isUser")
        // Starts empty, so a date with no rows emits an empty list rather than null.
        val _result: MutableList<DailyLeaderboardEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyLeaderboardEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDateIso: String
          _tmpDateIso = _stmt.getText(_columnIndexOfDateIso)
          val _tmpPlayerName: String
          _tmpPlayerName = _stmt.getText(_columnIndexOfPlayerName)
          val _tmpElapsedSeconds: Long
          _tmpElapsedSeconds = _stmt.getLong(_columnIndexOfElapsedSeconds)
          val _tmpMistakes: Int
          _tmpMistakes = _stmt.getLong(_columnIndexOfMistakes).toInt()
          val _tmpRank: Int
          _tmpRank = _stmt.getLong(_columnIndexOfRank).toInt()
          val _tmpIsUser: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsUser).toInt()
          // Any nonzero stored value reads as true; only 0 reads as false.
          _tmpIsUser = _tmp != 0
          _item = DailyLeaderboardEntity(
            id = _tmpId,
            dateIso = _tmpDateIso,
            playerName = _tmpPlayerName,
            elapsedSeconds = _tmpElapsedSeconds,
            mistakes = _tmpMistakes,
            rank = _tmpRank,
            isUser = _tmpIsUser,
          )
          _result.add(_item)
        }
        _result
      } finally {
        // Releases the statement after every run, including when a lookup or the mapping throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column binds directly as a Long or as text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
