/*
 * Writes prompt templates through an adapter that inserts each one and updates on an id conflict,
 * in one write transaction; getByContext reads in read-only mode and returns at most one template;
 * clearAll deletes every row. Unlike the other tables here, created_at and updated_at are stored
 * as text, and a null description is written and read as SQL NULL. Columns are read by name, so
 * the column order of SELECT * does not matter.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.PromptTemplateEntity
import kotlin.reflect.KClass

/**
 * Written by hand in the shape of Room's generated DAOs (this build runs no annotation processor).
 * Cached prompt templates, looked up by context.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class PromptTemplateDao_Impl(
  __db: RoomDatabase,
) : PromptTemplateDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfPromptTemplateEntity: EntityUpsertAdapter<PromptTemplateEntity>
  init {
    this.__db = __db
    // Insert and update bind the same eight fields in the same order, and each must stay in step
    // with the column list of its SQL string, since placeholders are matched by position.
    this.__upsertAdapterOfPromptTemplateEntity = EntityUpsertAdapter<PromptTemplateEntity>(object : EntityInsertAdapter<PromptTemplateEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `prompt_templates` (`id`,`context`,`name`,`description`,`system_prompt`,`is_active`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PromptTemplateEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.context)
        statement.bindText(3, entity.name)
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDescription)
        }
        statement.bindText(5, entity.systemPrompt)
        // isActive is written as 1 or 0, which is what the is_active = 1 filter in getByContext
        // matches.
        statement.bindLong(6, if (entity.isActive) 1L else 0L)
        statement.bindText(7, entity.createdAt)
        statement.bindText(8, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<PromptTemplateEntity>() {
      protected override fun createQuery(): String = "UPDATE `prompt_templates` SET `id` = ?,`context` = ?,`name` = ?,`description` = ?,`system_prompt` = ?,`is_active` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PromptTemplateEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.context)
        statement.bindText(3, entity.name)
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDescription)
        }
        statement.bindText(5, entity.systemPrompt)
        statement.bindLong(6, if (entity.isActive) 1L else 0L)
        statement.bindText(7, entity.createdAt)
        statement.bindText(8, entity.updatedAt)
        // Placeholder 9 is the WHERE id, so the update targets the row with the entity's own id.
        statement.bindText(9, entity.id)
      }
    })
  }

  public override suspend fun upsertAll(templates: List<PromptTemplateEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPromptTemplateEntity.upsert(_connection, templates)
  }

  public override suspend fun getByContext(context: String): PromptTemplateEntity? {
    // LOWER on both sides makes the context match ignore letter case. Because updated_at is text,
    // DESC compares strings: "9" ranks above "10", so the template picked is the newest only when
    // the stored text sorts in time order.
    val _sql: String = "SELECT * FROM prompt_templates WHERE LOWER(context) = LOWER(?) AND is_active = 1 ORDER BY updated_at DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, context)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContext: Int = getColumnIndexOrThrow(_stmt, "context")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfSystemPrompt: Int = getColumnIndexOrThrow(_stmt, "system_prompt")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // LIMIT 1 leaves at most one row; one step reads it, and no row means no active template
        // for that context, giving null.
        val _result: PromptTemplateEntity?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpContext: String = _stmt.getText(_columnIndexOfContext)
          val _tmpName: String = _stmt.getText(_columnIndexOfName)
          // A NULL description becomes null rather than text, matching how the adapters write it.
          val _tmpDescription: String? = if (_stmt.isNull(_columnIndexOfDescription)) null else _stmt.getText(_columnIndexOfDescription)
          val _tmpSystemPrompt: String = _stmt.getText(_columnIndexOfSystemPrompt)
          val _tmpIsActive: Boolean = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0
          val _tmpCreatedAt: String = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String = _stmt.getText(_columnIndexOfUpdatedAt)
          _result = PromptTemplateEntity(_tmpId, _tmpContext, _tmpName, _tmpDescription, _tmpSystemPrompt, _tmpIsActive, _tmpCreatedAt, _tmpUpdatedAt)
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
   * Deletes every template, active or not; the statement binds nothing and one step runs it.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM prompt_templates"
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
