/*
 * Binds a UserEntity to an UPDATE that rewrites every column of the users row whose id matches.
 * UserDao_Impl's upsert adapter falls back to it when the insert conflicts, so its bindings mirror
 * UserInsertAdapter index for index.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.UserEntity

internal class UserUpdateAdapter : EntityDeleteOrUpdateAdapter<UserEntity>() {
  /**
   * There are 21 placeholders: 20 in SET, in the same order as the insert, plus the one in WHERE
   * id. If no row has that id, the statement changes nothing.
   */
  protected override fun createQuery(): String =
      "UPDATE `users` SET `id` = ?,`auth_id` = ?,`email` = ?,`full_name` = ?,`avatar_url` = ?,`preferred_language` = ?,`voice_commands_enabled` = ?,`auto_punctuation` = ?,`profanity_filter` = ?,`is_active` = ?,`onboarding_completed` = ?,`created_at` = ?,`updated_at` = ?,`languages` = ?,`auto_detect` = ?,`interaction_sounds` = ?,`privacy_mode` = ?,`speech_to_text_provider` = ?,`enable_speaker_diarization` = ?,`translation_target_language` = ? WHERE `id` = ?"

  /**
   * Indices 1 to 20 must match UserInsertAdapter exactly, because any drift would make an upsert
   * store fields in different columns depending on whether the row already existed.
   */
  protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.authId)
    statement.bindText(3, entity.email)
    val _tmpFullName: String? = entity.fullName
    if (_tmpFullName == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpFullName)
    }
    val _tmpAvatarUrl: String? = entity.avatarUrl
    if (_tmpAvatarUrl == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpAvatarUrl)
    }
    statement.bindText(6, entity.preferredLanguage)
    // Booleans become 1 or 0, the same encoding the insert uses.
    val _tmp: Int = if (entity.voiceCommandsEnabled) 1 else 0
    statement.bindLong(7, _tmp.toLong())
    val _tmp_1: Int = if (entity.autoPunctuation) 1 else 0
    statement.bindLong(8, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.profanityFilter) 1 else 0
    statement.bindLong(9, _tmp_2.toLong())
    val _tmp_3: Int = if (entity.isActive) 1 else 0
    statement.bindLong(10, _tmp_3.toLong())
    val _tmp_4: Int = if (entity.onboardingCompleted) 1 else 0
    statement.bindLong(11, _tmp_4.toLong())
    statement.bindText(12, entity.createdAt)
    statement.bindText(13, entity.updatedAt)
    val _tmpLanguages: String? = entity.languages
    if (_tmpLanguages == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpLanguages)
    }
    val _tmp_5: Int = if (entity.autoDetect) 1 else 0
    statement.bindLong(15, _tmp_5.toLong())
    val _tmp_6: Int = if (entity.interactionSounds) 1 else 0
    statement.bindLong(16, _tmp_6.toLong())
    val _tmp_7: Int = if (entity.privacyMode) 1 else 0
    statement.bindLong(17, _tmp_7.toLong())
    statement.bindText(18, entity.speechToTextProvider)
    val _tmp_8: Int = if (entity.enableSpeakerDiarization) 1 else 0
    statement.bindLong(19, _tmp_8.toLong())
    val _tmpTranslationTargetLanguage: String? = entity.translationTargetLanguage
    if (_tmpTranslationTargetLanguage == null) {
      statement.bindNull(20)
    } else {
      statement.bindText(20, _tmpTranslationTargetLanguage)
    }
    // The id is bound a second time for the WHERE clause; SET also writes id, but with the same
    // value, so the row's key stays unchanged.
    statement.bindText(21, entity.id)
  }
}
