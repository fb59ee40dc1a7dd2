package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.`data`.database.entity.UserUsageEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
class UserUsageDao_Impl(
  __db: RoomDatabase,
) : UserUsageDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfUserUsageEntity: EntityUpsertAdapter<UserUsageEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfUserUsageEntity = EntityUpsertAdapter<UserUsageEntity>(object : EntityInsertAdapter<UserUsageEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `user_usage` (`user_id`,`monthly_word_quota`,`monthly_words_used`,`reward_word_quota`,`reward_words_used`,`cycle_start_date`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserUsageEntity) {
        statement.bindText(1, entity.userId)
        statement.bindLong(2, entity.monthlyWordQuota.toLong())
        statement.bindLong(3, entity.monthlyWordsUsed.toLong())
        statement.bindLong(4, entity.rewardWordQuota.toLong())
        statement.bindLong(5, entity.rewardWordsUsed.toLong())
        statement.bindText(6, entity.cycleStartDate)
      }
    }, object : EntityDeleteOrUpdateAdapter<UserUsageEntity>() {
      protected override fun createQuery(): String = "UPDATE `user_usage` SET `user_id` = ?,`monthly_word_quota` = ?,`monthly_words_used` = ?,`reward_word_quota` = ?,`reward_words_used` = ?,`cycle_start_date` = ? WHERE `user_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserUsageEntity) {
        statement.bindText(1, entity.userId)
        statement.bindLong(2, entity.monthlyWordQuota.toLong())
        statement.bindLong(3, entity.monthlyWordsUsed.toLong())
        statement.bindLong(4, entity.rewardWordQuota.toLong())
        statement.bindLong(5, entity.rewardWordsUsed.toLong())
        statement.bindText(6, entity.cycleStartDate)
        statement.bindText(7, entity.userId)
      }
    })
  }

  public override suspend fun upsert(entity: UserUsageEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfUserUsageEntity.upsert(_connection, entity)
  }

  /** Read again whenever the user_usage table changes. */
  public override fun observeByUserId(userId: String): Flow<UserUsageEntity?> =
    __db.invalidationTracker.createFlow("user_usage").map { getByUserId(userId) }

  public override suspend fun getByUserId(userId: String): UserUsageEntity? {
    val _sql: String = "SELECT * FROM user_usage WHERE user_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
        val _columnIndexOfMonthlyWordQuota: Int = getColumnIndexOrThrow(_stmt, "monthly_word_quota")
        val _columnIndexOfMonthlyWordsUsed: Int = getColumnIndexOrThrow(_stmt, "monthly_words_used")
        val _columnIndexOfRewardWordQuota: Int = getColumnIndexOrThrow(_stmt, "reward_word_quota")
        val _columnIndexOfRewardWordsUsed: Int = getColumnIndexOrThrow(_stmt, "reward_words_used")
        val _columnIndexOfCycleStartDate: Int = getColumnIndexOrThrow(_stmt, "cycle_start_date")
        val _result: UserUsageEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpMonthlyWordQuota: Int
          _tmpMonthlyWordQuota = _stmt.getLong(_columnIndexOfMonthlyWordQuota).toInt()
          val _tmpMonthlyWordsUsed: Int
          _tmpMonthlyWordsUsed = _stmt.getLong(_columnIndexOfMonthlyWordsUsed).toInt()
          val _tmpRewardWordQuota: Int
          _tmpRewardWordQuota = _stmt.getLong(_columnIndexOfRewardWordQuota).toInt()
          val _tmpRewardWordsUsed: Int
          _tmpRewardWordsUsed = _stmt.getLong(_columnIndexOfRewardWordsUsed).toInt()
          val _tmpCycleStartDate: String
          _tmpCycleStartDate = _stmt.getText(_columnIndexOfCycleStartDate)
          _result = UserUsageEntity(
            userId = _tmpUserId,
            monthlyWordQuota = _tmpMonthlyWordQuota,
            monthlyWordsUsed = _tmpMonthlyWordsUsed,
            rewardWordQuota = _tmpRewardWordQuota,
            rewardWordsUsed = _tmpRewardWordsUsed,
            cycleStartDate = _tmpCycleStartDate,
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

  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM user_usage"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
