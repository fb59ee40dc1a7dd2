/*
 * Stores cached languages keyed by language code. upsertAll passes the list to an adapter that
 * inserts each language and falls back to an update on a code conflict, all inside one write
 * transaction. getAll reads every row in read-only mode and maps it by column name, and clearAll
 * deletes all rows in a write transaction.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.LanguageEntity
import kotlin.reflect.KClass

/**
 * Written by hand in the shape of Room's generated DAOs (this build runs no annotation processor).
 * Cached languages, ordered by name.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LanguageDao_Impl(
  __db: RoomDatabase,
) : LanguageDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfLanguageEntity: EntityUpsertAdapter<LanguageEntity>
  init {
    this.__db = __db
    // The update binds the code twice, once as the new value and once in the WHERE clause, so the
    // matched row keeps its code.
    this.__upsertAdapterOfLanguageEntity = EntityUpsertAdapter<LanguageEntity>(object : EntityInsertAdapter<LanguageEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `languages` (`code`,`name`,`flag`,`active`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LanguageEntity) {
        statement.bindText(1, entity.code)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.flag)
        // Active is written as 1 or 0 and read back as true for any nonzero value.
        statement.bindLong(4, if (entity.active) 1L else 0L)
      }
    }, object : EntityDeleteOrUpdateAdapter<LanguageEntity>() {
      protected override fun createQuery(): String = "UPDATE `languages` SET `code` = ?,`name` = ?,`flag` = ?,`active` = ? WHERE `code` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LanguageEntity) {
        statement.bindText(1, entity.code)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.flag)
        statement.bindLong(4, if (entity.active) 1L else 0L)
        statement.bindText(5, entity.code)
      }
    })
  }

  public override suspend fun upsertAll(languages: List<LanguageEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfLanguageEntity.upsert(_connection, languages)
  }

  /**
   * ORDER BY name uses SQLite's default binary collation, so uppercase sorts before lowercase:
   * "Zulu" comes before "english".
   */
  public override suspend fun getAll(): List<LanguageEntity> {
    val _sql: String = "SELECT * FROM languages ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _result: MutableList<LanguageEntity> = mutableListOf()
        // Every row is mapped in the order returned; an empty table yields an empty list.
        while (_stmt.step()) {
          val _tmpCode: String = _stmt.getText(_columnIndexOfCode)
          val _tmpName: String = _stmt.getText(_columnIndexOfName)
          val _tmpFlag: String = _stmt.getText(_columnIndexOfFlag)
          val _tmpActive: Boolean = _stmt.getLong(_columnIndexOfActive).toInt() != 0
          _result.add(LanguageEntity(_tmpCode, _tmpName, _tmpFlag, _tmpActive))
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup throws.
        _stmt.close()
      }
    }
  }

  /**
   * Removes all cached languages; the statement has no placeholders, so a single step runs it.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM languages"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty because every column maps straight to text or integer without a type converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
