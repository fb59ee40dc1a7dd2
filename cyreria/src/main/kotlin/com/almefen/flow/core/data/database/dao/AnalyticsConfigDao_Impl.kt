/*
 * Binds entity fields to SQL placeholders for writes and reads rows back by column name. The
 * constructor builds one upsert adapter from an insert query and an update query, and upsert hands
 * the entity to it inside a write transaction. get runs a read-only query for the row whose key is
 * 0, and maps that row or returns null. Booleans are stored as 0 or 1 and read back as true for
 * any nonzero value.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.AnalyticsConfigEntity
import kotlin.reflect.KClass

/**
 * Written by hand in the shape of Room's generated DAOs (this build runs no annotation processor).
 * The single row of the machine's analytics choices.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AnalyticsConfigDao_Impl(
  __db: RoomDatabase,
) : AnalyticsConfigDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfAnalyticsConfigEntity: EntityUpsertAdapter<AnalyticsConfigEntity>
  init {
    this.__db = __db
    // The upsert adapter runs the insert first; when that fails on a unique key conflict it runs
    // the update instead, so an existing row with the same key is overwritten rather than
    // duplicated.
    this.__upsertAdapterOfAnalyticsConfigEntity = EntityUpsertAdapter<AnalyticsConfigEntity>(object : EntityInsertAdapter<AnalyticsConfigEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `analytics_config` (`key`,`analytics_enabled`,`crash_reporting_enabled`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AnalyticsConfigEntity) {
        statement.bindLong(1, entity.key.toLong())
        statement.bindLong(2, if (entity.analyticsEnabled) 1L else 0L)
        statement.bindLong(3, if (entity.crashReportingEnabled) 1L else 0L)
      }
    }, object : EntityDeleteOrUpdateAdapter<AnalyticsConfigEntity>() {
      protected override fun createQuery(): String = "UPDATE `analytics_config` SET `key` = ?,`analytics_enabled` = ?,`crash_reporting_enabled` = ? WHERE `key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AnalyticsConfigEntity) {
        statement.bindLong(1, entity.key.toLong())
        statement.bindLong(2, if (entity.analyticsEnabled) 1L else 0L)
        statement.bindLong(3, if (entity.crashReportingEnabled) 1L else 0L)
        // The fourth placeholder belongs to the WHERE clause, so the row is matched by the
        // entity's own key and that key is rewritten unchanged.
        statement.bindLong(4, entity.key.toLong())
      }
    })
  }

  /**
   * The second argument marks this as a write and the third asks for a transaction, so the insert
   * and any fallback update commit together.
   */
  public override suspend fun upsert(config: AnalyticsConfigEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfAnalyticsConfigEntity.upsert(_connection, config)
  }

  public override suspend fun get(): AnalyticsConfigEntity? {
    val _sql: String = "SELECT * FROM analytics_config WHERE `key` = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfAnalyticsEnabled: Int = getColumnIndexOrThrow(_stmt, "analytics_enabled")
        val _columnIndexOfCrashReportingEnabled: Int = getColumnIndexOrThrow(_stmt, "crash_reporting_enabled")
        // A single step reads at most the first matching row; when step finds nothing, the table
        // has no row with key 0 and null is returned.
        val _result: AnalyticsConfigEntity?
        if (_stmt.step()) {
          val _tmpKey: Int = _stmt.getLong(_columnIndexOfKey).toInt()
          val _tmpAnalyticsEnabled: Boolean = _stmt.getLong(_columnIndexOfAnalyticsEnabled).toInt() != 0
          val _tmpCrashReportingEnabled: Boolean = _stmt.getLong(_columnIndexOfCrashReportingEnabled).toInt() != 0
          _result = AnalyticsConfigEntity(_tmpKey, _tmpAnalyticsEnabled, _tmpCrashReportingEnabled)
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
