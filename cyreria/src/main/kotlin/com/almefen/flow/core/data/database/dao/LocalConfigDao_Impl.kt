/*
 * Implements LocalConfigDao on Room's connection API, turning LocalConfigEntity objects into
 * local_config rows and back. The init block builds one upsert adapter that pairs an INSERT with
 * an UPDATE keyed on user_id, and upsert runs that adapter through performSuspending in a write
 * transaction. getConfig prepares a SELECT, finds each column by name, maps at most one row into
 * an entity and closes the statement in finally. clearAll deletes every row in the same way.
 * Booleans are written as 0 or 1 and nullable strings as NULL, and the read path reverses both
 * conversions.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.almefen.flow.core.data.database.entity.LocalConfigEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class LocalConfigDao_Impl(
  __db: RoomDatabase,
) : LocalConfigDao {
  /**
   * Every method passes this database to performSuspending, which supplies the connection the
   * statements run on and picks read or write access.
   */
  private val __db: RoomDatabase

  /**
   * This adapter is built once in init and reused by every upsert call, so the INSERT and UPDATE
   * text and their binding order stay fixed for the life of this object.
   */
  private val __upsertAdapterOfLocalConfigEntity: EntityUpsertAdapter<LocalConfigEntity>
  init {
    this.__db = __db
    // The upsert tries the INSERT first. If that hits a primary-key conflict, it runs the UPDATE
    // below instead, matching the row on `user_id`.
    this.__upsertAdapterOfLocalConfigEntity = EntityUpsertAdapter<LocalConfigEntity>(object :
        EntityInsertAdapter<LocalConfigEntity>() {
      // The statement has fourteen column names and fourteen placeholders. The names are spelled
      // exactly as in the table, some snake_case and some camelCase such as toggleHotkeys, and
      // renaming either side breaks the statement when it is prepared.
      protected override fun createQuery(): String =
          "INSERT INTO `local_config` (`user_id`,`selected_mic`,`theme`,`toggleHotkeys`,`holdHotkeys`,`skippedVersion`,`enable_translation`,`ai_enhancement`,`smart_format`,`keyterms`,`bubble_enabled`,`onboarded`,`live_transcription`,`seen_release_notes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1–14 must follow the column order in the INSERT text. A null string
      // binds NULL rather than being skipped.
      protected override fun bind(statement: SQLiteStatement, entity: LocalConfigEntity) {
        // userId is the key and is non-null in the entity, so it is bound directly with no NULL
        // branch.
        statement.bindText(1, entity.userId)
        val _tmpSelectedMic: String? = entity.selectedMic
        if (_tmpSelectedMic == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSelectedMic)
        }
        val _tmpTheme: String? = entity.theme
        if (_tmpTheme == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTheme)
        }
        val _tmpToggleHotkeys: String? = entity.toggleHotkeys
        if (_tmpToggleHotkeys == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpToggleHotkeys)
        }
        val _tmpHoldHotkeys: String? = entity.holdHotkeys
        if (_tmpHoldHotkeys == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpHoldHotkeys)
        }
        val _tmpSkippedVersion: String? = entity.skippedVersion
        if (_tmpSkippedVersion == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpSkippedVersion)
        }
        // SQLite has no boolean type, so each flag is stored as an integer: enableTranslation true
        // binds 1 and false binds 0.
        val _tmp: Int = if (entity.enableTranslation) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.aiEnhancement) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.smartFormat) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
        // keyterms is non-null in the entity and is bound as text directly.
        statement.bindText(10, entity.keyterms)
        val _tmp_3: Int = if (entity.bubbleEnabled) 1 else 0
        statement.bindLong(11, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.onboarded) 1 else 0
        statement.bindLong(12, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.liveTranscription) 1 else 0
        statement.bindLong(13, _tmp_5.toLong())
        val _tmpSeen: String? = entity.seenReleaseNotes
        if (_tmpSeen == null) statement.bindNull(14) else statement.bindText(14, _tmpSeen)
      }
    }, object : EntityDeleteOrUpdateAdapter<LocalConfigEntity>() {
      // Every column is rewritten, user_id included. Because user_id is set to the same value the
      // WHERE clause matches, the key never changes, and if no row has that user id the update
      // changes nothing.
      protected override fun createQuery(): String =
          "UPDATE `local_config` SET `user_id` = ?,`selected_mic` = ?,`theme` = ?,`toggleHotkeys` = ?,`holdHotkeys` = ?,`skippedVersion` = ?,`enable_translation` = ?,`ai_enhancement` = ?,`smart_format` = ?,`keyterms` = ?,`bubble_enabled` = ?,`onboarded` = ?,`live_transcription` = ?,`seen_release_notes` = ? WHERE `user_id` = ?"

      // There are fourteen parameters: the thirteen SET values, then `user_id` again for the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: LocalConfigEntity) {
        // Positions 1 to 14 bind exactly as in the INSERT adapter above, so the SET list must keep
        // the same column order as the INSERT column list.
        statement.bindText(1, entity.userId)
        val _tmpSelectedMic: String? = entity.selectedMic
        if (_tmpSelectedMic == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSelectedMic)
        }
        val _tmpTheme: String? = entity.theme
        if (_tmpTheme == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTheme)
        }
        val _tmpToggleHotkeys: String? = entity.toggleHotkeys
        if (_tmpToggleHotkeys == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpToggleHotkeys)
        }
        val _tmpHoldHotkeys: String? = entity.holdHotkeys
        if (_tmpHoldHotkeys == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpHoldHotkeys)
        }
        val _tmpSkippedVersion: String? = entity.skippedVersion
        if (_tmpSkippedVersion == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpSkippedVersion)
        }
        val _tmp: Int = if (entity.enableTranslation) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.aiEnhancement) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.smartFormat) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
        statement.bindText(10, entity.keyterms)
        val _tmp_3: Int = if (entity.bubbleEnabled) 1 else 0
        statement.bindLong(11, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.onboarded) 1 else 0
        statement.bindLong(12, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.liveTranscription) 1 else 0
        statement.bindLong(13, _tmp_5.toLong())
        val _tmpSeen: String? = entity.seenReleaseNotes
        if (_tmpSeen == null) statement.bindNull(14) else statement.bindText(14, _tmpSeen)
        // This repeats position 1, so the update only ever rewrites the row that already has this
        // user id.
        statement.bindText(15, entity.userId)
      }
    })
  }

  /**
   * The second and third arguments ask for a writable connection inside a transaction, so the
   * insert attempt and any fallback update run as one unit. A config whose user_id already exists
   * replaces every column of that row, and a config with a new user_id adds a row.
   */
  public override suspend fun upsert(config: LocalConfigEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfLocalConfigEntity.upsert(_connection, config)
  }

  /**
   * The query runs on a read-only connection with no transaction. LIMIT 1 caps the result at a
   * single row, so at most one entity is built.
   */
  public override suspend fun getConfig(userId: String): LocalConfigEntity? {
    val _sql: String = "SELECT * FROM local_config WHERE user_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        // Column indices are looked up by name rather than assumed by position, so SELECT * may
        // return the columns in any order. If a column is missing from the table, the lookup
        // throws here instead of producing an entity with a wrong field.
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
        val _columnIndexOfSelectedMic: Int = getColumnIndexOrThrow(_stmt, "selected_mic")
        val _columnIndexOfTheme: Int = getColumnIndexOrThrow(_stmt, "theme")
        val _columnIndexOfToggleHotkeys: Int = getColumnIndexOrThrow(_stmt, "toggleHotkeys")
        val _columnIndexOfHoldHotkeys: Int = getColumnIndexOrThrow(_stmt, "holdHotkeys")
        val _columnIndexOfSkippedVersion: Int = getColumnIndexOrThrow(_stmt, "skippedVersion")
        val _columnIndexOfEnableTranslation: Int = getColumnIndexOrThrow(_stmt, "enable_translation")
        val _columnIndexOfAiEnhancement: Int = getColumnIndexOrThrow(_stmt, "ai_enhancement")
        val _columnIndexOfSmartFormat: Int = getColumnIndexOrThrow(_stmt, "smart_format")
        val _columnIndexOfKeyterms: Int = getColumnIndexOrThrow(_stmt, "keyterms")
        val _columnIndexOfBubbleEnabled: Int = getColumnIndexOrThrow(_stmt, "bubble_enabled")
        val _columnIndexOfOnboarded: Int = getColumnIndexOrThrow(_stmt, "onboarded")
        val _columnIndexOfLiveTranscription: Int = getColumnIndexOrThrow(_stmt, "live_transcription")
        val _columnIndexOfSeenReleaseNotes: Int = getColumnIndexOrThrow(_stmt, "seen_release_notes")
        val _result: LocalConfigEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          // userId and keyterms are read with getText and no null check, matching their non-null
          // types in the entity.
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpSelectedMic: String?
          if (_stmt.isNull(_columnIndexOfSelectedMic)) {
            _tmpSelectedMic = null
          } else {
            _tmpSelectedMic = _stmt.getText(_columnIndexOfSelectedMic)
          }
          val _tmpTheme: String?
          if (_stmt.isNull(_columnIndexOfTheme)) {
            _tmpTheme = null
          } else {
            _tmpTheme = _stmt.getText(_columnIndexOfTheme)
          }
          val _tmpToggleHotkeys: String?
          if (_stmt.isNull(_columnIndexOfToggleHotkeys)) {
            _tmpToggleHotkeys = null
          } else {
            _tmpToggleHotkeys = _stmt.getText(_columnIndexOfToggleHotkeys)
          }
          val _tmpHoldHotkeys: String?
          if (_stmt.isNull(_columnIndexOfHoldHotkeys)) {
            _tmpHoldHotkeys = null
          } else {
            _tmpHoldHotkeys = _stmt.getText(_columnIndexOfHoldHotkeys)
          }
          val _tmpSkippedVersion: String?
          if (_stmt.isNull(_columnIndexOfSkippedVersion)) {
            _tmpSkippedVersion = null
          } else {
            _tmpSkippedVersion = _stmt.getText(_columnIndexOfSkippedVersion)
          }
          val _tmpEnableTranslation: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true: 1 gives true, 0 gives false, and a stray 2
          // would also give true.
          _tmp = _stmt.getLong(_columnIndexOfEnableTranslation).toInt()
          _tmpEnableTranslation = _tmp != 0
          val _tmpAiEnhancement: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAiEnhancement).toInt()
          _tmpAiEnhancement = _tmp_1 != 0
          val _tmpSmartFormat: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSmartFormat).toInt()
          _tmpSmartFormat = _tmp_2 != 0
          val _tmpKeyterms: String
          _tmpKeyterms = _stmt.getText(_columnIndexOfKeyterms)
          val _tmpBubbleEnabled: Boolean = _stmt.getLong(_columnIndexOfBubbleEnabled).toInt() != 0
          val _tmpOnboarded: Boolean = _stmt.getLong(_columnIndexOfOnboarded).toInt() != 0
          val _tmpLiveTranscription: Boolean = _stmt.getLong(_columnIndexOfLiveTranscription).toInt() != 0
          // The arguments are positional and must follow the parameter order of
          // LocalConfigEntity's constructor. seen_release_notes is read inline, with a NULL column
          // becoming null.
          _result = LocalConfigEntity(_tmpUserId, _tmpSelectedMic, _tmpTheme, _tmpToggleHotkeys,
              _tmpHoldHotkeys, _tmpSkippedVersion, _tmpEnableTranslation, _tmpAiEnhancement,
              _tmpSmartFormat, _tmpKeyterms, _tmpBubbleEnabled, _tmpOnboarded, _tmpLiveTranscription,
              if (_stmt.isNull(_columnIndexOfSeenReleaseNotes)) null else _stmt.getText(_columnIndexOfSeenReleaseNotes))
        } else {
          _result = null
        }
        // The block returns this value, and the finally below closes the statement only after the
        // entity has been built.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This uses a write connection inside a transaction. The DELETE has no WHERE clause, so it
   * removes every user's row, not just the current one.
   */
  public override suspend fun clearAll(): Unit {
    val _sql: String = "DELETE FROM local_config"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE. It yields no rows, so the return value is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed: every field is a String or a Boolean, and each maps directly
     * to a column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
