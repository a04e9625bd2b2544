/*
 * Implements FriendDao against a RoomDatabase by mapping each FriendEntity field to an SQL
 * parameter and back. Two statement adapters are built once in the constructor and reused by every
 * write: one runs INSERT OR REPLACE and one runs UPDATE OR ABORT keyed on id. The suspend writes
 * run through performSuspending in a writable transaction. getAllFriends returns a Flow that
 * reruns its query when the friends table changes and rebuilds the entities from each row.
 */
package com.example.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.database.entity.FriendEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class FriendDao_Impl(
  __db: RoomDatabase,
) : FriendDao {
  private val __db: RoomDatabase

  /**
   * The column list in its query fixes the parameter order, so the bind indexes below must follow
   * it.
   */
  private val __insertAdapterOfFriendEntity: EntityInsertAdapter<FriendEntity>

  private val __updateAdapterOfFriendEntity: EntityDeleteOrUpdateAdapter<FriendEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFriendEntity = object : EntityInsertAdapter<FriendEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `friends` (`id`,`name`,`avatarColor`,`currentStreak`,`friendCode`,`lastActiveIso`,`kudosCount`) VALUES (?,?,?,?,?,?,?)"

      // Parameter indexes start at 1 and follow the column order in createQuery; Int fields are
      // widened to Long because SQLite integers are bound as 64-bit values.
      protected override fun bind(statement: SQLiteStatement, entity: FriendEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.avatarColor)
        statement.bindLong(4, entity.currentStreak.toLong())
        statement.bindText(5, entity.friendCode)
        statement.bindText(6, entity.lastActiveIso)
        statement.bindLong(7, entity.kudosCount.toLong())
      }
    }
    this.__updateAdapterOfFriendEntity = object : EntityDeleteOrUpdateAdapter<FriendEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `friends` SET `id` = ?,`name` = ?,`avatarColor` = ?,`currentStreak` = ?,`friendCode` = ?,`lastActiveIso` = ?,`kudosCount` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FriendEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.avatarColor)
        statement.bindLong(4, entity.currentStreak.toLong())
        statement.bindText(5, entity.friendCode)
        statement.bindText(6, entity.lastActiveIso)
        statement.bindLong(7, entity.kudosCount.toLong())
        // Index 8 binds id again for the WHERE clause, so the row is found by its current id; if
        // no row has that id, nothing changes and no error is raised.
        statement.bindText(8, entity.id)
      }
    }
  }

  /**
   * The whole list is inserted inside one transaction, so a failure part way rolls back every row;
   * an empty list writes nothing.
   */
  public override suspend fun insertFriends(friends: List<FriendEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFriendEntity.insert(_connection, friends)
  }

  public override suspend fun insertFriend(friend: FriendEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfFriendEntity.insert(_connection, friend)
  }

  /**
   * handle returns the number of affected rows, but it is discarded here, so updating a friend
   * whose id is absent passes silently.
   */
  public override suspend fun updateFriend(friend: FriendEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfFriendEntity.handle(_connection, friend)
  }

  public override fun getAllFriends(): Flow<List<FriendEntity>> {
    val _sql: String = "SELECT * FROM friends ORDER BY currentStreak DESC, name ASC"
    // The table name list tells Room which writes retrigger the query; any write to friends,
    // including the methods above, makes the Flow emit a fresh list.
    return createFlow(__db, false, arrayOf("friends")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per run rather than once per row; a missing
        // column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatarColor: Int = getColumnIndexOrThrow(_stmt, "avatarColor")
        val _columnIndexOfCurrentStreak: Int = getColumnIndexOrThrow(_stmt, "currentStreak")
        val _columnIndexOfFriendCode: Int = getColumnIndexOrThrow(_stmt, "friendCode")
        val _columnIndexOfLastActiveIso: Int = getColumnIndexOrThrow(_stmt, "lastActiveIso")
        val _columnIndexOfKudosCount: Int = getColumnIndexOrThrow(_stmt, "kudosCount")
        val _result: MutableList<FriendEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FriendEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatarColor: Long
          _tmpAvatarColor = _stmt.getLong(_columnIndexOfAvatarColor)
          val _tmpCurrentStreak: Int
          // The stored 64-bit integer is narrowed with toInt, which keeps only the low 32 bits.
          _tmpCurrentStreak = _stmt.getLong(_columnIndexOfCurrentStreak).toInt()
          val _tmpFriendCode: String
          _tmpFriendCode = _stmt.getText(_columnIndexOfFriendCode)
          val _tmpLastActiveIso: String
          _tmpLastActiveIso = _stmt.getText(_columnIndexOfLastActiveIso)
          val _tmpKudosCount: Int
          _tmpKudosCount = _stmt.getLong(_columnIndexOfKudosCount).toInt()
          _item =
              FriendEntity(_tmpId,_tmpName,_tmpAvatarColor,_tmpCurrentStreak,_tmpFriendCode,_tmpLastActiveIso,_tmpKudosCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every FriendEntity field maps directly to an SQLite text or
     * integer column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
