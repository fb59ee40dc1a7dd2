/*
 * Implements UserDao by running SQL against the users table through the RoomDatabase given to the
 * constructor. Writes go through an upsert adapter that pairs UserInsertAdapter with
 * UserUpdateAdapter. The read prepares a statement, binds the auth id, maps one row by column name
 * into a UserEntity and closes the statement, while clearAll empties the table. Every method is a
 * suspend call wrapped in performSuspending, which supplies the connection, so callers never
 * handle statements or connections themselves.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.UserEntity
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
	"REMOVAL",
)
/**
 * Takes the database as its only dependency, and both fields are assigned once in init and not
 * changed afterwards.
 */
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  private val __db: RoomDatabase

  /**
   * Upsert first tries the INSERT, and when that hits a unique-key conflict it falls back to the
   * UPDATE keyed by id.
   */
  private val __upsertAdapterOfUserEntity: EntityUpsertAdapter<UserEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfUserEntity = EntityUpsertAdapter<UserEntity>(UserInsertAdapter(), UserUpdateAdapter())
  }

  /**
   * Runs as a write inside a transaction, so the insert attempt and any fallback update commit
   * together or not at all. For example, saving a user whose id already exists becomes an UPDATE
   * of that row, not a second row.
   */
  public override suspend fun upsert(user: UserEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfUserEntity.upsert(_connection, user)
  }

  /**
   * Looks up one user by auth_id and returns null when no row matches, running read-only and
   * outside a transaction.
   */
  public override suspend fun getByAuthId(id: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE auth_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding positions start at 1, and the single ? in the SQL takes the auth id.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Positions are resolved by column name from the result, so the column order of SELECT *
        // doesn't matter, but a column missing from the table makes this throw before any row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAuthId: Int = getColumnIndexOrThrow(_stmt, "auth_id")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "full_name")
        val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatar_url")
        val _columnIndexOfPreferredLanguage: Int = getColumnIndexOrThrow(_stmt, "preferred_language")
        val _columnIndexOfVoiceCommandsEnabled: Int = getColumnIndexOrThrow(_stmt,
            "voice_commands_enabled")
        val _columnIndexOfAutoPunctuation: Int = getColumnIndexOrThrow(_stmt, "auto_punctuation")
        val _columnIndexOfProfanityFilter: Int = getColumnIndexOrThrow(_stmt, "profanity_filter")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _columnIndexOfOnboardingCompleted: Int = getColumnIndexOrThrow(_stmt, "onboarding_completed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfLanguages: Int = getColumnIndexOrThrow(_stmt, "languages")
        val _columnIndexOfAutoDetect: Int = getColumnIndexOrThrow(_stmt, "auto_detect")
        val _columnIndexOfInteractionSounds: Int = getColumnIndexOrThrow(_stmt, "interaction_sounds")
        val _columnIndexOfPrivacyMode: Int = getColumnIndexOrThrow(_stmt, "privacy_mode")
        val _columnIndexOfSpeechToTextProvider: Int = getColumnIndexOrThrow(_stmt,
            "speech_to_text_provider")
        val _columnIndexOfEnableSpeakerDiarization: Int = getColumnIndexOrThrow(_stmt,
            "enable_speaker_diarization")
        val _columnIndexOfTranslationTargetLanguage: Int = getColumnIndexOrThrow(_stmt,
            "translation_target_language")
        val _result: UserEntity?
        if (_stmt.step()) {
          val _tmpId: String
          // Columns read directly with getText are the ones UserEntity declares non-null, while
          // nullable ones are checked with isNull first so that SQL NULL maps to Kotlin null.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAuthId: String
          _tmpAuthId = _stmt.getText(_columnIndexOfAuthId)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpFullName: String?
          if (_stmt.isNull(_columnIndexOfFullName)) {
            _tmpFullName = null
          } else {
            _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          }
          val _tmpAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
          }
          val _tmpPreferredLanguage: String
          _tmpPreferredLanguage = _stmt.getText(_columnIndexOfPreferredLanguage)
          val _tmpVoiceCommandsEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfVoiceCommandsEnabled).toInt()
          // Booleans are stored as integers, so 0 reads as false and any other value as true; a
          // stored 1 or 2 both give true.
          _tmpVoiceCommandsEnabled = _tmp != 0
          val _tmpAutoPunctuation: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAutoPunctuation).toInt()
          _tmpAutoPunctuation = _tmp_1 != 0
          val _tmpProfanityFilter: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfProfanityFilter).toInt()
          _tmpProfanityFilter = _tmp_2 != 0
          val _tmpIsActive: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_3 != 0
          val _tmpOnboardingCompleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfOnboardingCompleted).toInt()
          _tmpOnboardingCompleted = _tmp_4 != 0
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          val _tmpLanguages: String?
          if (_stmt.isNull(_columnIndexOfLanguages)) {
            _tmpLanguages = null
          } else {
            _tmpLanguages = _stmt.getText(_columnIndexOfLanguages)
          }
          val _tmpAutoDetect: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAutoDetect).toInt()
          _tmpAutoDetect = _tmp_5 != 0
          val _tmpInteractionSounds: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfInteractionSounds).toInt()
          _tmpInteractionSounds = _tmp_6 != 0
          val _tmpPrivacyMode: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfPrivacyMode).toInt()
          _tmpPrivacyMode = _tmp_7 != 0
          val _tmpSpeechToTextProvider: String
          _tmpSpeechToTextProvider = _stmt.getText(_columnIndexOfSpeechToTextProvider)
          val _tmpEnableSpeakerDiarization: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfEnableSpeakerDiarization).toInt()
          _tmpEnableSpeakerDiarization = _tmp_8 != 0
          val _tmpTranslationTargetLanguage: String?
          if (_stmt.isNull(_columnIndexOfTranslationTargetLanguage)) {
            _tmpTranslationTargetLanguage = null
          } else {
            _tmpTranslationTargetLanguage = _stmt.getText(_columnIndexOfTranslationTargetLanguage)
          }
          // Arguments are positional and must follow the UserEntity constructor order, so swapping
          // two same-typed fields such as the two timestamps would compile yet put values in the
          // wrong properties.
          _result = UserEntity(_tmpId,_tmpAuthId,_tmpEmail,_tmpFullName,_tmpAvatarUrl,_tmpPreferredLanguage,_tmpVoiceCommandsEnabled,_tmpAutoPunctuation,_tmpProfanityFilter,_tmpIsActive,_tmpOnboardingCompleted,_tmpCreatedAt,_tmpUpdatedAt,_tmpLanguages,_tmpAutoDetect,_tmpInteractionSounds,_tmpPrivacyMode,_tmpSpeechToTextProvider,_tmpEnableSpeakerDiarization,_tmpTranslationTargetLanguage)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally frees the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of users in one write transaction, and an empty table is not an error.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM users"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE, which returns no rows, so its result is not checked.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps to String or Boolean, neither of which needs a
     * type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
