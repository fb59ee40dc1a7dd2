/*
 * Maps TranscriptionStatsEntity to transcription_stats with one upsert adapter built in init for
 * writes and a prepared SELECT for reads. observeByUserId reruns that SELECT each time the
 * invalidation tracker reports a change to transcription_stats, including changes to other users'
 * rows, so the same value may be emitted again. Writes run in a write transaction and reads on a
 * read-only connection through performSuspending, and each statement is closed in a finally block.
 * The bind and constructor order follow the five columns: id, user_id, wpm, time_saved, words.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.TranscriptionStatsEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Written by hand in the shape of Room's generated DAOs (this build runs no annotation processor).
 * Cached dictation figures of each user.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class TranscriptionStatsDao_Impl(
  __db: RoomDatabase,
) : TranscriptionStatsDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfTranscriptionStatsEntity: EntityUpsertAdapter<TranscriptionStatsEntity>
  init {
    this.__db = __db
    // The insert is attempted first; on a key conflict the update half rewrites the row whose id
    // matches, so the stored row is replaced only when the caller reuses that row's id.
    this.__upsertAdapterOfTranscriptionStatsEntity = EntityUpsertAdapter<TranscriptionStatsEntity>(object : EntityInsertAdapter<TranscriptionStatsEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `transcription_stats` (`id`,`user_id`,`wpm`,`time_saved`,`words`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TranscriptionStatsEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindDouble(3, entity.wpm)
        statement.bindLong(4, entity.timeSaved)
        // words is widened from Int to Long for binding and narrowed back with toInt() when read.
        statement.bindLong(5, entity.words.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<TranscriptionStatsEntity>() {
      protected override fun createQuery(): String = "UPDATE `transcription_stats` SET `id` = ?,`user_id` = ?,`wpm` = ?,`time_saved` = ?,`words` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TranscriptionStatsEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindDouble(3, entity.wpm)
        statement.bindLong(4, entity.timeSaved)
        statement.bindLong(5, entity.words.toLong())
        // The sixth placeholder is the WHERE id; the row's key stays the value bound at index 1.
        statement.bindText(6, entity.id)
      }
    })
  }

  /**
   * Takes a writable connection inside a transaction; the adapter chooses between INSERT and
   * UPDATE on each call.
   */
  public override suspend fun upsert(stats: TranscriptionStatsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTranscriptionStatsEntity.upsert(_connection, stats)
  }

  /** Read again whenever the transcription_stats table changes. */
  public override fun observeByUserId(userId: String): Flow<TranscriptionStatsEntity?> =
    __db.invalidationTracker.createFlow("transcription_stats").map { getByUserId(userId) }

  /**
   * Returns the first row for the user, or null. With no ORDER BY, SQLite decides which row comes
   * first when several share a user_id.
   */
  public override suspend fun getByUserId(userId: String): TranscriptionStatsEntity? {
    val _sql: String = "SELECT * FROM transcription_stats WHERE user_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
        val _columnIndexOfWpm: Int = getColumnIndexOrThrow(_stmt, "wpm")
        val _columnIndexOfTimeSaved: Int = getColumnIndexOrThrow(_stmt, "time_saved")
        val _columnIndexOfWords: Int = getColumnIndexOrThrow(_stmt, "words")
        // Declared without a value so each branch assigns it exactly once; when step() returns
        // false because the user has no row, the result is null.
        val _result: TranscriptionStatsEntity?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String = _stmt.getText(_columnIndexOfUserId)
          val _tmpWpm: Double = _stmt.getDouble(_columnIndexOfWpm)
          val _tmpTimeSaved: Long = _stmt.getLong(_columnIndexOfTimeSaved)
          val _tmpWords: Int = _stmt.getLong(_columnIndexOfWords).toInt()
          _result = TranscriptionStatsEntity(_tmpId, _tmpUserId, _tmpWpm, _tmpTimeSaved, _tmpWords)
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
   * Empties the whole table for all users.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM transcription_stats"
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
    /**
     * No type converters are needed: the five fields map straight to text, real and integer
     * columns.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
