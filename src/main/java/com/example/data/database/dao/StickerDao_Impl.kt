/*
 * Room data access for the stickers table. Inserts bind an entity's eight fields in column order,
 * and an update marks one sticker unlocked; both run as write transactions. Reads come as a Flow
 * that re-queries on every table change or as a one-shot suspend query, and both map rows through
 * readStickers. The boolean and nullable columns are converted by hand on both sides, so binding
 * and reading must stay in step.
 */
package com.example.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.database.entity.StickerEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class StickerDao_Impl(
  __db: RoomDatabase,
) : StickerDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertStickers call.
   */
  private val __insertAdapterOfStickerEntity: EntityInsertAdapter<StickerEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfStickerEntity = object : EntityInsertAdapter<StickerEntity>() {
      // OR REPLACE: a row that clashes with an existing key is replaced whole, so its isUnlocked
      // and unlockedAt take the values in the passed entity.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `stickers` (`id`,`name`,`description`,`iconName`,`rarity`,`unlockCriteria`,`isUnlocked`,`unlockedAt`) VALUES (?,?,?,?,?,?,?,?)"

      // Placeholder indices 1 to 8 follow the column list in createQuery; reordering either side
      // alone would store values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: StickerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.iconName)
        statement.bindText(5, entity.rarity)
        statement.bindText(6, entity.unlockCriteria)
        // Stored as 1 or 0; readStickers turns any non-zero value back into true.
        val _tmp: Int = if (entity.isUnlocked) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmpUnlockedAt: Long? = entity.unlockedAt
        // A null unlockedAt is written as SQL NULL, which readStickers checks with isNull before
        // reading a Long.
        if (_tmpUnlockedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpUnlockedAt)
        }
      }
    }
  }

  /**
   * Runs as a write inside a transaction, so the whole list goes in as one unit.
   */
  public override suspend fun insertStickers(stickers: List<StickerEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStickerEntity.insert(_connection, stickers)
  }

  public override fun getAllStickers(): Flow<List<StickerEntity>> {
    val _sql: String = "SELECT * FROM stickers"
    // The Flow watches the stickers table and runs the query again after each change to it, such
    // as an unlockSticker call.
    return createFlow(__db, false, arrayOf("stickers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readStickers(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets both columns in one step; an id that matches no row changes nothing and raises no error.
   */
  public override suspend fun unlockSticker(stickerId: String, timestamp: Long) {
    val _sql: String = "UPDATE stickers SET isUnlocked = 1, unlockedAt = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, timestamp)
        _stmt.bindText(2, stickerId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getUnlockedStickersSync(): List<StickerEntity> {
    val _sql: String = "SELECT * FROM stickers WHERE isUnlocked = 1"
    // Read-only and outside a transaction; returns one snapshot and does not follow later changes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readStickers(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Resolves every column index by name first, throwing if a column is absent, then steps through
   * the rows; no rows gives an empty list.
   */
  private fun readStickers(_stmt: SQLiteStatement): List<StickerEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
    val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "iconName")
    val _columnIndexOfRarity: Int = getColumnIndexOrThrow(_stmt, "rarity")
    val _columnIndexOfUnlockCriteria: Int = getColumnIndexOrThrow(_stmt, "unlockCriteria")
    val _columnIndexOfIsUnlocked: Int = getColumnIndexOrThrow(_stmt, "isUnlocked")
    val _columnIndexOfUnlockedAt: Int = getColumnIndexOrThrow(_stmt, "unlockedAt")
    val _result: MutableList<StickerEntity> = mutableListOf()
    while (_stmt.step()) {
      val _tmpUnlockedAt: Long? = if (_stmt.isNull(_columnIndexOfUnlockedAt)) null else _stmt.getLong(_columnIndexOfUnlockedAt)
      _result.add(StickerEntity(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfName),
          _stmt.getText(_columnIndexOfDescription), _stmt.getText(_columnIndexOfIconName),
          _stmt.getText(_columnIndexOfRarity), _stmt.getText(_columnIndexOfUnlockCriteria),
          _stmt.getLong(_columnIndexOfIsUnlocked).toInt() != 0, _tmpUnlockedAt))
    }
    return _result
  }

  public companion object {
    /**
     * Empty because every column is stored as text or integer without a converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
