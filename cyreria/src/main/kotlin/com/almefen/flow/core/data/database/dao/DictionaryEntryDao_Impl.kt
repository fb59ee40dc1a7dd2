/*
 * Dictionary entries are written through one upsert adapter and read through two shared statement
 * helpers: query binds a single text argument and maps every row through readAll, and execute runs
 * a statement once for its effect. Each helper closes its statement in a finally block, so a
 * failed bind or read still releases it. One-off reads run in read-only mode and writes run in a
 * write transaction. observeByUserId wraps the same per-user query in a flow tied to the
 * dictionary_entries table.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.DictionaryEntryEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Written by hand in the shape of Room's generated DAOs (this build runs no annotation processor).
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class DictionaryEntryDao_Impl(
  __db: RoomDatabase,
) : DictionaryEntryDao {
  private val __db: RoomDatabase = __db

  /**
   * On upsert the insert is tried first and, on a unique key conflict, the update replaces the row
   * whose id matches.
   */
  private val __upsertAdapterOfDictionaryEntryEntity: EntityUpsertAdapter<DictionaryEntryEntity> =
    EntityUpsertAdapter<DictionaryEntryEntity>(object : EntityInsertAdapter<DictionaryEntryEntity>() {
      protected override fun createQuery(): String =
        "INSERT INTO `dictionary_entries` (`id`,`user_id`,`term`,`replacement`,`is_enabled`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DictionaryEntryEntity) {
        bindEntity(statement, entity)
      }
    }, object : EntityDeleteOrUpdateAdapter<DictionaryEntryEntity>() {
      protected override fun createQuery(): String =
        "UPDATE `dictionary_entries` SET `id` = ?,`user_id` = ?,`term` = ?,`replacement` = ?,`is_enabled` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DictionaryEntryEntity) {
        bindEntity(statement, entity)
        // bindEntity fills placeholders 1 to 7; the eighth is the WHERE id, and since the SET
        // writes the same id, an update never moves a row to another id.
        statement.bindText(8, entity.id)
      }
    })

  /**
   * Shared by the insert and the update so both bind columns in the order their SQL lists them; a
   * null replacement is written as SQL NULL.
   */
  private fun bindEntity(statement: SQLiteStatement, entity: DictionaryEntryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.userId)
    statement.bindText(3, entity.term)
    val _tmpReplacement: String? = entity.replacement
    if (_tmpReplacement == null) statement.bindNull(4) else statement.bindText(4, _tmpReplacement)
    statement.bindLong(5, if (entity.isEnabled) 1L else 0L)
    statement.bindLong(6, entity.createdAt)
    statement.bindLong(7, entity.updatedAt)
  }

  /**
   * Column positions are looked up by name, so the column order of SELECT * does not matter, and a
   * missing column throws before any row is read. Steps until the statement is exhausted; no
   * matching rows gives an empty list.
   */
  private fun readAll(_stmt: SQLiteStatement): List<DictionaryEntryEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
    val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
    val _columnIndexOfReplacement: Int = getColumnIndexOrThrow(_stmt, "replacement")
    val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "is_enabled")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<DictionaryEntryEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(
        DictionaryEntryEntity(
          id = _stmt.getText(_columnIndexOfId),
          userId = _stmt.getText(_columnIndexOfUserId),
          term = _stmt.getText(_columnIndexOfTerm),
          replacement = if (_stmt.isNull(_columnIndexOfReplacement)) null else _stmt.getText(_columnIndexOfReplacement),
          isEnabled = _stmt.getLong(_columnIndexOfIsEnabled).toInt() != 0,
          createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
          updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
        ),
      )
    }
    return _result
  }

  /**
   * Every entry in the list passes through the adapter inside one transaction; an empty list
   * writes nothing.
   */
  public override suspend fun upsert(entries: List<DictionaryEntryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfDictionaryEntryEntity.upsert(_connection, entries)
  }

  public override suspend fun getByUserId(userId: String): List<DictionaryEntryEntity> =
    performSuspending(__db, true, false) { _connection -> query(_connection.prepare(SELECT_BY_USER), userId) }

  /**
   * createFlow runs the query when collected and again whenever the dictionary_entries table is
   * reported changed, emitting the fresh sorted list each time.
   */
  public override fun observeByUserId(userId: String): Flow<List<DictionaryEntryEntity>> =
    createFlow(__db, false, arrayOf("dictionary_entries")) { _connection -> query(_connection.prepare(SELECT_BY_USER), userId) }

  /**
   * Reuses the list reader and keeps only the first row, returning null when no entry has that id.
   */
  public override suspend fun getById(id: String): DictionaryEntryEntity? =
    performSuspending(__db, true, false) { _connection ->
      query(_connection.prepare("SELECT * FROM dictionary_entries WHERE id = ?"), id).firstOrNull()
    }

  /**
   * Deleting an id that is not present runs without error and changes nothing.
   */
  public override suspend fun delete(id: String) {
    performSuspending(__db, false, true) { _connection -> execute(_connection.prepare("DELETE FROM dictionary_entries WHERE id = ?"), id) }
  }

  public override suspend fun clearAll() {
    performSuspending(__db, false, true) { _connection -> execute(_connection.prepare("DELETE FROM dictionary_entries"), null) }
  }

  private fun query(_stmt: SQLiteStatement, argument: String): List<DictionaryEntryEntity> =
    try {
      _stmt.bindText(1, argument)
      readAll(_stmt)
    } finally {
      _stmt.close()
    }

  /**
   * A null argument skips binding, which clearAll relies on because its statement has no
   * placeholder.
   */
  private fun execute(_stmt: SQLiteStatement, argument: String?) {
    try {
      if (argument != null) _stmt.bindText(1, argument)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    private const val SELECT_BY_USER: String = "SELECT * FROM dictionary_entries WHERE user_id = ? ORDER BY term COLLATE NOCASE"

    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
