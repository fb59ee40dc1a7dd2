/*
 * Binds a UserEntity to a 20-column INSERT into users, with one placeholder per property.
 * UserDao_Impl uses it as the insert half of its upsert adapter: createQuery supplies the SQL and
 * bind fills its placeholders.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.almefen.flow.core.data.database.entity.UserEntity

internal class UserInsertAdapter : EntityInsertAdapter<UserEntity>() {
  /**
   * The column list and the placeholder count must stay in step with the bind indices below,
   * because the nth column takes the nth ?. Adding a column therefore means adding a ? and a bind
   * call at the matching index.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `users` (`id`,`auth_id`,`email`,`full_name`,`avatar_url`,`preferred_language`,`voice_commands_enabled`,`auto_punctuation`,`profanity_filter`,`is_active`,`onboarding_completed`,`created_at`,`updated_at`,`languages`,`auto_detect`,`interaction_sounds`,`privacy_mode`,`speech_to_text_provider`,`enable_speaker_diarization`,`translation_target_language`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Nullable properties get bindNull instead of text, so a null fullName stores SQL NULL at index
   * 4.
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
    // Booleans are written as 1 or 0 through bindLong, which matches the read side treating any
    // nonzero value as true.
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
  }
}
