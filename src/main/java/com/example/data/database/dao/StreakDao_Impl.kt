package com.example.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.database.entity.StreakRecordEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
@Generated("androidx.room.RoomProcessor")
public class StreakDao_Impl(
  private val __db: RoomDatabase,
) : StreakDao {
  private val __insertAdapterOfStreakRecordEntity: EntityInsertAdapter<StreakRecordEntity> =
      object : EntityInsertAdapter<StreakRecordEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `streak_record` (`id`,`currentStreak`,`maxStreak`,`lastCompletedDate`,`completedDailyDates`,`totalGamesWon`,`totalTimePlayedSeconds`,`featuredStickerId`) VALUES (?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: StreakRecordEntity) {
          statement.bindLong(1, entity.id.toLong())
          statement.bindLong(2, entity.currentStreak.toLong())
          statement.bindLong(3, entity.maxStreak.toLong())
          statement.bindText(4, entity.lastCompletedDate)
          statement.bindText(5, entity.completedDailyDates)
          statement.bindLong(6, entity.totalGamesWon.toLong())
          statement.bindLong(7, entity.totalTimePlayedSeconds)
          statement.bindText(8, entity.featuredStickerId)
        }
      }

  public override suspend fun insertOrUpdateStreak(record: StreakRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStreakRecordEntity.insert(_connection, record)
  }

  public override fun getStreakRecord(): Flow<StreakRecordEntity?> {
    val _sql: String = "SELECT * FROM streak_record WHERE id = 1 LIMIT 1"
    return createFlow(__db, false, arrayOf("streak_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCurrentStreak: Int = getColumnIndexOrThrow(_stmt, "currentStreak")
        val _columnIndexOfMaxStreak: Int = getColumnIndexOrThrow(_stmt, "maxStreak")
        val _columnIndexOfLastCompletedDate: Int = getColumnIndexOrThrow(_stmt, "lastCompletedDate")
        val _columnIndexOfCompletedDailyDates: Int = getColumnIndexOrThrow(_stmt, "completedDailyDates")
        val _columnIndexOfTotalGamesWon: Int = getColumnIndexOrThrow(_stmt, "totalGamesWon")
        val _columnIndexOfTotalTimePlayedSeconds: Int = getColumnIndexOrThrow(_stmt, "totalTimePlayedSeconds")
        val _columnIndexOfFeaturedStickerId: Int = getColumnIndexOrThrow(_stmt, "featuredStickerId")
        val _result: StreakRecordEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpCurrentStreak: Int
          _tmpCurrentStreak = _stmt.getLong(_columnIndexOfCurrentStreak).toInt()
          val _tmpMaxStreak: Int
          _tmpMaxStreak = _stmt.getLong(_columnIndexOfMaxStreak).toInt()
          val _tmpLastCompletedDate: String
          _tmpLastCompletedDate = _stmt.getText(_columnIndexOfLastCompletedDate)
          val _tmpCompletedDailyDates: String
          _tmpCompletedDailyDates = _stmt.getText(_columnIndexOfCompletedDailyDates)
          val _tmpTotalGamesWon: Int
          _tmpTotalGamesWon = _stmt.getLong(_columnIndexOfTotalGamesWon).toInt()
          val _tmpTotalTimePlayedSeconds: Long
          _tmpTotalTimePlayedSeconds = _stmt.getLong(_columnIndexOfTotalTimePlayedSeconds)
          val _tmpFeaturedStickerId: String
          _tmpFeaturedStickerId = _stmt.getText(_columnIndexOfFeaturedStickerId)
          _result = StreakRecordEntity(_tmpId,_tmpCurrentStreak,_tmpMaxStreak,_tmpLastCompletedDate,_tmpCompletedDailyDates,_tmpTotalGamesWon,_tmpTotalTimePlayedSeconds,_tmpFeaturedStickerId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getStreakRecordSync(): StreakRecordEntity? {
    val _sql: String = "SELECT * FROM streak_record WHERE id = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCurrentStreak: Int = getColumnIndexOrThrow(_stmt, "currentStreak")
        val _columnIndexOfMaxStreak: Int = getColumnIndexOrThrow(_stmt, "maxStreak")
        val _columnIndexOfLastCompletedDate: Int = getColumnIndexOrThrow(_stmt, "lastCompletedDate")
        val _columnIndexOfCompletedDailyDates: Int = getColumnIndexOrThrow(_stmt, "completedDailyDates")
        val _columnIndexOfTotalGamesWon: Int = getColumnIndexOrThrow(_stmt, "totalGamesWon")
        val _columnIndexOfTotalTimePlayedSeconds: Int = getColumnIndexOrThrow(_stmt, "totalTimePlayedSeconds")
        val _columnIndexOfFeaturedStickerId: Int = getColumnIndexOrThrow(_stmt, "featuredStickerId")
        val _result: StreakRecordEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpCurrentStreak: Int
          _tmpCurrentStreak = _stmt.getLong(_columnIndexOfCurrentStreak).toInt()
          val _tmpMaxStreak: Int
          _tmpMaxStreak = _stmt.getLong(_columnIndexOfMaxStreak).toInt()
          val _tmpLastCompletedDate: String
          _tmpLastCompletedDate = _stmt.getText(_columnIndexOfLastCompletedDate)
          val _tmpCompletedDailyDates: String
          _tmpCompletedDailyDates = _stmt.getText(_columnIndexOfCompletedDailyDates)
          val _tmpTotalGamesWon: Int
          _tmpTotalGamesWon = _stmt.getLong(_columnIndexOfTotalGamesWon).toInt()
          val _tmpTotalTimePlayedSeconds: Long
          _tmpTotalTimePlayedSeconds = _stmt.getLong(_columnIndexOfTotalTimePlayedSeconds)
          val _tmpFeaturedStickerId: String
          _tmpFeaturedStickerId = _stmt.getText(_columnIndexOfFeaturedStickerId)
          _result = StreakRecordEntity(_tmpId,_tmpCurrentStreak,_tmpMaxStreak,_tmpLastCompletedDate,_tmpCompletedDailyDates,_tmpTotalGamesWon,_tmpTotalTimePlayedSeconds,_tmpFeaturedStickerId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
