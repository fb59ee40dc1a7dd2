/*
 * Meeting notes are written through one upsert adapter and read through two private helpers: query
 * binds one text argument and maps each row to a note, and execute runs a statement once. Reads
 * run in read-only mode and writes in a write transaction, and each helper closes its statement in
 * finally. Note content is stored and returned as the JSON text given, without parsing.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.MeetingNoteEntity
import kotlin.reflect.KClass

/**
 * Written by hand in the shape of Room's generated DAOs (this build runs no annotation processor).
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class MeetingNoteDao_Impl(
  __db: RoomDatabase,
) : MeetingNoteDao {
  private val __db: RoomDatabase = __db

  /**
   * The insert runs first; on a unique key conflict the update overwrites the row with the same
   * id, so upsert replaces rather than duplicates a note.
   */
  private val __upsertAdapterOfMeetingNoteEntity: EntityUpsertAdapter<MeetingNoteEntity> =
    EntityUpsertAdapter<MeetingNoteEntity>(object : EntityInsertAdapter<MeetingNoteEntity>() {
      protected override fun createQuery(): String =
        "INSERT INTO `meeting_notes` (`id`,`user_id`,`note_json`,`created_at`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MeetingNoteEntity) {
        bindEntity(statement, entity)
      }
    }, object : EntityDeleteOrUpdateAdapter<MeetingNoteEntity>() {
      protected override fun createQuery(): String =
        "UPDATE `meeting_notes` SET `id` = ?,`user_id` = ?,`note_json` = ?,`created_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MeetingNoteEntity) {
        bindEntity(statement, entity)
        // Placeholder 5 is the WHERE id, matched against the same id written at placeholder 1.
        statement.bindText(5, entity.id)
      }
    })

  private fun bindEntity(statement: SQLiteStatement, entity: MeetingNoteEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.userId)
    statement.bindText(3, entity.noteJson)
    statement.bindLong(4, entity.createdAt)
  }

  public override suspend fun upsert(note: MeetingNoteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfMeetingNoteEntity.upsert(_connection, note)
  }

  /**
   * Sorted by created_at descending, so a note with created_at 200 is listed before one with 100.
   */
  public override suspend fun getByUserId(userId: String): List<MeetingNoteEntity> =
    performSuspending(__db, true, false) { _connection ->
      query(_connection.prepare("SELECT * FROM meeting_notes WHERE user_id = ? ORDER BY created_at DESC"), userId)
    }

  /**
   * The full list is built, then only its first row is kept; null when the id is absent.
   */
  public override suspend fun getById(id: String): MeetingNoteEntity? =
    performSuspending(__db, true, false) { _connection ->
      query(_connection.prepare("SELECT * FROM meeting_notes WHERE id = ?"), id).firstOrNull()
    }

  public override suspend fun delete(id: String) {
    performSuspending(__db, false, true) { _connection -> execute(_connection.prepare("DELETE FROM meeting_notes WHERE id = ?"), id) }
  }

  public override suspend fun clearAll() {
    performSuspending(__db, false, true) { _connection -> execute(_connection.prepare("DELETE FROM meeting_notes"), null) }
  }

  /**
   * The argument is bound before the column lookups, and both finish before the first step reads
   * rows. Columns are found by name and passed by position to the entity constructor in the order
   * id, user id, JSON, created_at.
   */
  private fun query(_stmt: SQLiteStatement, argument: String): List<MeetingNoteEntity> =
    try {
      _stmt.bindText(1, argument)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
      val _columnIndexOfNoteJson: Int = getColumnIndexOrThrow(_stmt, "note_json")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _result: MutableList<MeetingNoteEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(
          MeetingNoteEntity(
            _stmt.getText(_columnIndexOfId),
            _stmt.getText(_columnIndexOfUserId),
            _stmt.getText(_columnIndexOfNoteJson),
            _stmt.getLong(_columnIndexOfCreatedAt),
          ),
        )
      }
      _result
    } finally {
      _stmt.close()
    }

  /**
   * Takes null when the statement has no placeholder, as for clearAll; deleting an absent id
   * changes nothing and raises no error.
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
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
