/*
 * Maps TranscriptionSessionEntity to and from the transcription_sessions table through Room's
 * low-level statement API. Writes go through one upsert adapter built in init, which pairs an
 * INSERT with an UPDATE keyed on id. Reads prepare a SELECT, resolve each column index by name
 * once, then step through the rows and rebuild entities field by field. Every method runs inside
 * performSuspending on the shared RoomDatabase, and each prepared statement is closed in a finally
 * block. The bind order in both adapters and the constructor argument order in the readers must
 * stay in step with the entity's seventeen columns.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.TranscriptionSessionEntity
import kotlin.reflect.KClass

/**
 * Written by hand in the shape of Room's generated DAOs (this build runs no annotation processor).
 * Local copies of transcription sessions, newest first.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class TranscriptionSessionDao_Impl(
  __db: RoomDatabase,
) : TranscriptionSessionDao {
  /**
   * Connections come from here; each method borrows one through performSuspending only for the
   * length of its call and does not keep it.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused for every upsertAll call, so the SQL and the bind logic are not
   * recreated on each write.
   */
  private val __upsertAdapterOfTranscriptionSessionEntity: EntityUpsertAdapter<TranscriptionSessionEntity>
  /**
   * Both fields are assigned here because the constructor parameter shares the field's name;
   * this.__db refers to the field and the bare __db to the parameter.
   */
  init {
    this.__db = __db
    // The upsert adapter tries the insert adapter first and, when a row clashes on a unique key,
    // runs the update adapter for that entity instead.
    this.__upsertAdapterOfTranscriptionSessionEntity = EntityUpsertAdapter<TranscriptionSessionEntity>(object : EntityInsertAdapter<TranscriptionSessionEntity>() {
      // The column list order sets the placeholder numbers that bind uses: id is 1, user_id is 2,
      // and so on up to updated_at at 17. Reordering one side without the other writes values into
      // the wrong columns.
      protected override fun createQuery(): String = "INSERT INTO `transcription_sessions` (`id`,`user_id`,`audio_file_path`,`audio_file_name`,`audio_file_size`,`audio_duration`,`original_text`,`processed_text`,`language_code`,`confidence_score`,`words`,`context`,`plain_text`,`processing_started_at`,`processing_completed_at`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds use SQLite's 1-based indices. Each nullable field is checked and bound as NULL
      // explicitly, so a missing value stays distinct from 0 or an empty string.
      protected override fun bind(statement: SQLiteStatement, entity: TranscriptionSessionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        val _tmpAudioFilePath: String? = entity.audioFilePath
        if (_tmpAudioFilePath == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpAudioFilePath)
        }
        val _tmpAudioFileName: String? = entity.audioFileName
        if (_tmpAudioFileName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAudioFileName)
        }
        val _tmpAudioFileSize: Long? = entity.audioFileSize
        if (_tmpAudioFileSize == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpAudioFileSize)
        }
        // audio_duration is a Double and binds as a floating value, while audio_file_size binds as
        // an integer.
        val _tmpAudioDuration: Double? = entity.audioDuration
        if (_tmpAudioDuration == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpAudioDuration)
        }
        val _tmpOriginalText: String? = entity.originalText
        if (_tmpOriginalText == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpOriginalText)
        }
        val _tmpProcessedText: String? = entity.processedText
        if (_tmpProcessedText == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpProcessedText)
        }
        // language_code, like id and user_id, is bound without a null check because bindText here
        // takes the entity's non-null String.
        statement.bindText(9, entity.languageCode)
        val _tmpConfidenceScore: Double? = entity.confidenceScore
        if (_tmpConfidenceScore == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpConfidenceScore)
        }
        // words is an Int in the entity, but SQLite integers bind as Long, so it is widened. For
        // example, 250 is stored as 250L and read back with toInt().
        val _tmpWords: Int? = entity.words
        if (_tmpWords == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpWords.toLong())
        }
        val _tmpContext: String? = entity.context
        if (_tmpContext == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpContext)
        }
        val _tmpPlainText: String? = entity.plainText
        if (_tmpPlainText == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpPlainText)
        }
        // The start and completion times are independent nullable columns. A session can have a
        // start without a completion, and each one binds NULL on its own.
        val _tmpProcessingStartedAt: Long? = entity.processingStartedAt
        if (_tmpProcessingStartedAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpProcessingStartedAt)
        }
        val _tmpProcessingCompletedAt: Long? = entity.processingCompletedAt
        if (_tmpProcessingCompletedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpProcessingCompletedAt)
        }
        // created_at drives the ordering and the time-window filter of both read queries, so this
        // value decides where the session appears in their results.
        statement.bindLong(16, entity.createdAt)
        statement.bindLong(17, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<TranscriptionSessionEntity>() {
      // Runs only for rows that the insert rejected. It rewrites every column, including id with
      // its own value, and finds the row through the extra 18th placeholder.
      protected override fun createQuery(): String = "UPDATE `transcription_sessions` SET `id` = ?,`user_id` = ?,`audio_file_path` = ?,`audio_file_name` = ?,`audio_file_size` = ?,`audio_duration` = ?,`original_text` = ?,`processed_text` = ?,`language_code` = ?,`confidence_score` = ?,`words` = ?,`context` = ?,`plain_text` = ?,`processing_started_at` = ?,`processing_completed_at` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      // Placeholders 1 to 17 mirror the insert binding exactly; the trailing WHERE id adds the
      // 18th.
      protected override fun bind(statement: SQLiteStatement, entity: TranscriptionSessionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        val _tmpAudioFilePath: String? = entity.audioFilePath
        if (_tmpAudioFilePath == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpAudioFilePath)
        }
        val _tmpAudioFileName: String? = entity.audioFileName
        if (_tmpAudioFileName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAudioFileName)
        }
        val _tmpAudioFileSize: Long? = entity.audioFileSize
        if (_tmpAudioFileSize == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpAudioFileSize)
        }
        val _tmpAudioDuration: Double? = entity.audioDuration
        if (_tmpAudioDuration == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpAudioDuration)
        }
        val _tmpOriginalText: String? = entity.originalText
        if (_tmpOriginalText == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpOriginalText)
        }
        val _tmpProcessedText: String? = entity.processedText
        if (_tmpProcessedText == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpProcessedText)
        }
        statement.bindText(9, entity.languageCode)
        val _tmpConfidenceScore: Double? = entity.confidenceScore
        if (_tmpConfidenceScore == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpConfidenceScore)
        }
        val _tmpWords: Int? = entity.words
        if (_tmpWords == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpWords.toLong())
        }
        val _tmpContext: String? = entity.context
        if (_tmpContext == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpContext)
        }
        val _tmpPlainText: String? = entity.plainText
        if (_tmpPlainText == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpPlainText)
        }
        val _tmpProcessingStartedAt: Long? = entity.processingStartedAt
        if (_tmpProcessingStartedAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpProcessingStartedAt)
        }
        val _tmpProcessingCompletedAt: Long? = entity.processingCompletedAt
        if (_tmpProcessingCompletedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpProcessingCompletedAt)
        }
        statement.bindLong(16, entity.createdAt)
        statement.bindLong(17, entity.updatedAt)
        // Because the same id is bound here and at index 1, the update never changes a row's key,
        // only its other columns.
        statement.bindText(18, entity.id)
      }
    })
  }

  /**
   * Opens a writable connection inside one transaction (not read-only, in a transaction). A
   * failure on any entity therefore rolls back the rows already written in this call, and an empty
   * list writes nothing.
   */
  public override suspend fun upsertAll(sessions: List<TranscriptionSessionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTranscriptionSessionEntity.upsert(_connection, sessions)
  }

  /**
   * Returns every session of one user, newest created_at first. An unknown userId yields an empty
   * list, not null.
   */
  public override suspend fun getByUserId(userId: String): List<TranscriptionSessionEntity> {
    val _sql: String = "SELECT * FROM transcription_sessions WHERE user_id = ? ORDER BY created_at DESC"
    // Uses a read-only connection with no transaction, since a single SELECT needs neither.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement whether the loop completes or a read
      // throws.
      try {
        _stmt.bindText(1, userId)
        // Column indices are looked up by name once per query instead of being assumed from the
        // SELECT * order, so the table's physical column order does not matter. A column missing
        // from the result throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
        val _columnIndexOfAudioFilePath: Int = getColumnIndexOrThrow(_stmt, "audio_file_path")
        val _columnIndexOfAudioFileName: Int = getColumnIndexOrThrow(_stmt, "audio_file_name")
        val _columnIndexOfAudioFileSize: Int = getColumnIndexOrThrow(_stmt, "audio_file_size")
        val _columnIndexOfAudioDuration: Int = getColumnIndexOrThrow(_stmt, "audio_duration")
        val _columnIndexOfOriginalText: Int = getColumnIndexOrThrow(_stmt, "original_text")
        val _columnIndexOfProcessedText: Int = getColumnIndexOrThrow(_stmt, "processed_text")
        val _columnIndexOfLanguageCode: Int = getColumnIndexOrThrow(_stmt, "language_code")
        val _columnIndexOfConfidenceScore: Int = getColumnIndexOrThrow(_stmt, "confidence_score")
        val _columnIndexOfWords: Int = getColumnIndexOrThrow(_stmt, "words")
        val _columnIndexOfContext: Int = getColumnIndexOrThrow(_stmt, "context")
        val _columnIndexOfPlainText: Int = getColumnIndexOrThrow(_stmt, "plain_text")
        val _columnIndexOfProcessingStartedAt: Int = getColumnIndexOrThrow(_stmt, "processing_started_at")
        val _columnIndexOfProcessingCompletedAt: Int = getColumnIndexOrThrow(_stmt, "processing_completed_at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Rows are appended in cursor order, so the list keeps the ORDER BY created_at DESC
        // sequence. For example, sessions created at 3000, 1000 and 2000 come back as 3000, 2000,
        // 1000.
        val _result: MutableList<TranscriptionSessionEntity> = mutableListOf()
        // step() advances to the next row and returns false after the last one, so zero matching
        // rows skip the loop entirely.
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String = _stmt.getText(_columnIndexOfUserId)
          // isNull is checked before reading because SQLite's getters do not return null for a
          // NULL cell (the numeric ones give 0), which would lose the difference from a real
          // value.
          val _tmpAudioFilePath: String? = if (_stmt.isNull(_columnIndexOfAudioFilePath)) null else _stmt.getText(_columnIndexOfAudioFilePath)
          val _tmpAudioFileName: String? = if (_stmt.isNull(_columnIndexOfAudioFileName)) null else _stmt.getText(_columnIndexOfAudioFileName)
          val _tmpAudioFileSize: Long? = if (_stmt.isNull(_columnIndexOfAudioFileSize)) null else _stmt.getLong(_columnIndexOfAudioFileSize)
          val _tmpAudioDuration: Double? = if (_stmt.isNull(_columnIndexOfAudioDuration)) null else _stmt.getDouble(_columnIndexOfAudioDuration)
          val _tmpOriginalText: String? = if (_stmt.isNull(_columnIndexOfOriginalText)) null else _stmt.getText(_columnIndexOfOriginalText)
          val _tmpProcessedText: String? = if (_stmt.isNull(_columnIndexOfProcessedText)) null else _stmt.getText(_columnIndexOfProcessedText)
          val _tmpLanguageCode: String = _stmt.getText(_columnIndexOfLanguageCode)
          val _tmpConfidenceScore: Double? = if (_stmt.isNull(_columnIndexOfConfidenceScore)) null else _stmt.getDouble(_columnIndexOfConfidenceScore)
          // words comes back as a Long and is narrowed to Int, the reverse of the widening done in
          // bind.
          val _tmpWords: Int? = if (_stmt.isNull(_columnIndexOfWords)) null else _stmt.getLong(_columnIndexOfWords).toInt()
          val _tmpContext: String? = if (_stmt.isNull(_columnIndexOfContext)) null else _stmt.getText(_columnIndexOfContext)
          val _tmpPlainText: String? = if (_stmt.isNull(_columnIndexOfPlainText)) null else _stmt.getText(_columnIndexOfPlainText)
          val _tmpProcessingStartedAt: Long? = if (_stmt.isNull(_columnIndexOfProcessingStartedAt)) null else _stmt.getLong(_columnIndexOfProcessingStartedAt)
          val _tmpProcessingCompletedAt: Long? = if (_stmt.isNull(_columnIndexOfProcessingCompletedAt)) null else _stmt.getLong(_columnIndexOfProcessingCompletedAt)
          val _tmpCreatedAt: Long = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          // The arguments are positional and must follow the entity constructor's parameter order,
          // which here matches the column order of the INSERT.
          _result.add(TranscriptionSessionEntity(_tmpId, _tmpUserId, _tmpAudioFilePath, _tmpAudioFileName, _tmpAudioFileSize, _tmpAudioDuration, _tmpOriginalText, _tmpProcessedText, _tmpLanguageCode, _tmpConfidenceScore, _tmpWords, _tmpContext, _tmpPlainText, _tmpProcessingStartedAt, _tmpProcessingCompletedAt, _tmpCreatedAt, _tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same mapping as getByUserId, restricted to an inclusive created_at window. BETWEEN
   * keeps rows where start <= created_at <= end, so start 1000 and end 2000 include rows at
   * exactly 1000 and 2000. A start greater than end returns an empty list.
   */
  public override suspend fun getByUserIdBetween(userId: String, start: Long, end: Long): List<TranscriptionSessionEntity> {
    val _sql: String = "SELECT * FROM transcription_sessions WHERE user_id = ? AND created_at BETWEEN ? AND ? ORDER BY created_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        // Placeholders bind in SQL order: 1 is user_id, 2 is the lower bound and 3 is the upper
        // bound.
        _stmt.bindLong(2, start)
        _stmt.bindLong(3, end)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
        val _columnIndexOfAudioFilePath: Int = getColumnIndexOrThrow(_stmt, "audio_file_path")
        val _columnIndexOfAudioFileName: Int = getColumnIndexOrThrow(_stmt, "audio_file_name")
        val _columnIndexOfAudioFileSize: Int = getColumnIndexOrThrow(_stmt, "audio_file_size")
        val _columnIndexOfAudioDuration: Int = getColumnIndexOrThrow(_stmt, "audio_duration")
        val _columnIndexOfOriginalText: Int = getColumnIndexOrThrow(_stmt, "original_text")
        val _columnIndexOfProcessedText: Int = getColumnIndexOrThrow(_stmt, "processed_text")
        val _columnIndexOfLanguageCode: Int = getColumnIndexOrThrow(_stmt, "language_code")
        val _columnIndexOfConfidenceScore: Int = getColumnIndexOrThrow(_stmt, "confidence_score")
        val _columnIndexOfWords: Int = getColumnIndexOrThrow(_stmt, "words")
        val _columnIndexOfContext: Int = getColumnIndexOrThrow(_stmt, "context")
        val _columnIndexOfPlainText: Int = getColumnIndexOrThrow(_stmt, "plain_text")
        val _columnIndexOfProcessingStartedAt: Int = getColumnIndexOrThrow(_stmt, "processing_started_at")
        val _columnIndexOfProcessingCompletedAt: Int = getColumnIndexOrThrow(_stmt, "processing_completed_at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<TranscriptionSessionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String = _stmt.getText(_columnIndexOfUserId)
          val _tmpAudioFilePath: String? = if (_stmt.isNull(_columnIndexOfAudioFilePath)) null else _stmt.getText(_columnIndexOfAudioFilePath)
          val _tmpAudioFileName: String? = if (_stmt.isNull(_columnIndexOfAudioFileName)) null else _stmt.getText(_columnIndexOfAudioFileName)
          val _tmpAudioFileSize: Long? = if (_stmt.isNull(_columnIndexOfAudioFileSize)) null else _stmt.getLong(_columnIndexOfAudioFileSize)
          val _tmpAudioDuration: Double? = if (_stmt.isNull(_columnIndexOfAudioDuration)) null else _stmt.getDouble(_columnIndexOfAudioDuration)
          val _tmpOriginalText: String? = if (_stmt.isNull(_columnIndexOfOriginalText)) null else _stmt.getText(_columnIndexOfOriginalText)
          val _tmpProcessedText: String? = if (_stmt.isNull(_columnIndexOfProcessedText)) null else _stmt.getText(_columnIndexOfProcessedText)
          val _tmpLanguageCode: String = _stmt.getText(_columnIndexOfLanguageCode)
          val _tmpConfidenceScore: Double? = if (_stmt.isNull(_columnIndexOfConfidenceScore)) null else _stmt.getDouble(_columnIndexOfConfidenceScore)
          val _tmpWords: Int? = if (_stmt.isNull(_columnIndexOfWords)) null else _stmt.getLong(_columnIndexOfWords).toInt()
          val _tmpContext: String? = if (_stmt.isNull(_columnIndexOfContext)) null else _stmt.getText(_columnIndexOfContext)
          val _tmpPlainText: String? = if (_stmt.isNull(_columnIndexOfPlainText)) null else _stmt.getText(_columnIndexOfPlainText)
          val _tmpProcessingStartedAt: Long? = if (_stmt.isNull(_columnIndexOfProcessingStartedAt)) null else _stmt.getLong(_columnIndexOfProcessingStartedAt)
          val _tmpProcessingCompletedAt: Long? = if (_stmt.isNull(_columnIndexOfProcessingCompletedAt)) null else _stmt.getLong(_columnIndexOfProcessingCompletedAt)
          val _tmpCreatedAt: Long = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result.add(TranscriptionSessionEntity(_tmpId, _tmpUserId, _tmpAudioFilePath, _tmpAudioFileName, _tmpAudioFileSize, _tmpAudioDuration, _tmpOriginalText, _tmpProcessedText, _tmpLanguageCode, _tmpConfidenceScore, _tmpWords, _tmpContext, _tmpPlainText, _tmpProcessingStartedAt, _tmpProcessingCompletedAt, _tmpCreatedAt, _tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the rows whose id matches. An id with no row completes without error and changes
   * nothing.
   */
  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM transcription_sessions WHERE id = ?"
    // Runs in a write transaction like upsertAll. A single step() executes the DELETE, and the
    // number of affected rows is not read.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every user's sessions, not only one user's; the table and its schema remain.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM transcription_sessions"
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
     * Lists no type converters, because every field binds and reads directly as text, integer or
     * double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
