/*
 * Supplies the Room database class with its table definitions, a validator that compares each live
 * table with the expected layout, the list of tables watched for changes, and one lazily built DAO
 * object per DAO interface. On opening a file, Room works through the delegate from
 * createOpenDelegate: createAllTables lays out a new file, onValidateSchema checks tables when
 * Room must verify them, and onOpen prepares change tracking. The DAO getters read the lazy
 * fields, so each DAO is built at most once per database object. Table names recur in four places
 * here (create, drop, validate, track) and must stay in step.
 */
package com.almefen.flow.core.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.almefen.flow.core.data.database.dao.AnalyticsConfigDao
import com.almefen.flow.core.data.database.dao.AnalyticsConfigDao_Impl
import com.almefen.flow.core.data.database.dao.PromptTemplateDao
import com.almefen.flow.core.data.database.dao.PromptTemplateDao_Impl
import com.almefen.flow.core.data.database.dao.LanguageDao
import com.almefen.flow.core.data.database.dao.LanguageDao_Impl
import com.almefen.flow.core.data.database.dao.UserDao
import com.almefen.flow.core.data.database.dao.UserDao_Impl
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.data.database.dao.LocalConfigDao_Impl
import com.almefen.flow.core.data.database.dao.TranscriptionStatsDao
import com.almefen.flow.core.data.database.dao.TranscriptionStatsDao_Impl
import com.almefen.flow.core.data.database.dao.UserUsageDao
import com.almefen.flow.core.data.database.dao.UserUsageDao_Impl
import com.almefen.flow.core.data.database.dao.TranscriptionSessionDao
import com.almefen.flow.core.data.database.dao.TranscriptionSessionDao_Impl
import com.almefen.flow.core.data.database.dao.DictionaryEntryDao
import com.almefen.flow.core.data.database.dao.DictionaryEntryDao_Impl
import com.almefen.flow.core.data.database.dao.MeetingNoteDao
import com.almefen.flow.core.data.database.dao.MeetingNoteDao_Impl
import com.almefen.flow.core.data.database.dao.UserDictationProfileDao
import com.almefen.flow.core.data.database.dao.UserDictationProfileDao_Impl
import kotlin.reflect.KClass

/**
 * The version-9 schema of [AppDatabase], written by hand in the shape of Room's generated class
 * (this build runs no annotation processor). No auto-migration is generated: the builder in
 * PlatformDataModule falls back to recreating the tables when an older file is opened.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "KotlinRedundantDiagnosticsSuppress"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's lazy is synchronized by default, so the first getter call builds the DAO once even
   * under concurrent access and later calls reuse it; passing this binds the DAO to this database
   * object.
   */
  private val _analyticsConfigDao: Lazy<AnalyticsConfigDao> = lazy {
    AnalyticsConfigDao_Impl(this)
  }

  private val _promptTemplateDao: Lazy<PromptTemplateDao> = lazy {
    PromptTemplateDao_Impl(this)
  }

  private val _languageDao: Lazy<LanguageDao> = lazy {
    LanguageDao_Impl(this)
  }

  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _localConfigDao: Lazy<LocalConfigDao> = lazy {
    LocalConfigDao_Impl(this)
  }

  private val _transcriptionStatsDao: Lazy<TranscriptionStatsDao> = lazy {
    TranscriptionStatsDao_Impl(this)
  }

  private val _userUsageDao: Lazy<UserUsageDao> = lazy {
    UserUsageDao_Impl(this)
  }

  private val _transcriptionSessionDao: Lazy<TranscriptionSessionDao> = lazy {
    TranscriptionSessionDao_Impl(this)
  }

  private val _userDictationProfileDao: Lazy<UserDictationProfileDao> = lazy {
    UserDictationProfileDao_Impl(this)
  }

  private val _dictionaryEntryDao: Lazy<DictionaryEntryDao> = lazy {
    DictionaryEntryDao_Impl(this)
  }

  private val _meetingNoteDao: Lazy<MeetingNoteDao> = lazy {
    MeetingNoteDao_Impl(this)
  }

  /**
   * Room calls this while opening the file to get the callbacks it runs and the version and hashes
   * it uses to decide whether the file matches this schema.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version Room compares with the version stored in the file;
    // a lower stored version sends the open down the migration path. The two strings are the
    // identity hash and the legacy identity hash that Room checks against the value kept in
    // room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(9, "4f0c8a3e2d5b47c1a9e6f7d8b2c3a1e5", "b63e43ef9fa1a01c2f4b889f09200779") {
      // Every statement uses IF NOT EXISTS, so a table that already exists is left as it is
      // instead of making the call fail, even when its layout is older.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Of all the tables, only analytics_config has an INTEGER primary key; its two flags
        // default to '0', and these DEFAULT texts must stay equal to the default strings checked
        // in onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `analytics_config` (`key` INTEGER NOT NULL, `analytics_enabled` INTEGER NOT NULL DEFAULT '0', `crash_reporting_enabled` INTEGER NOT NULL DEFAULT '0', PRIMARY KEY(`key`))")
        // prompt_templates stores its timestamps as TEXT, unlike the INTEGER created_at and
        // updated_at of the session, dictionary and meeting tables, so code that writes each table
        // must keep to that column's type.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `prompt_templates` (`id` TEXT NOT NULL, `context` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `system_prompt` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Because code is the primary key, two language rows with the same code cannot exist.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `languages` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `flag` TEXT NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`code`))")
        // users is keyed by id; auth_id is NOT NULL but has no UNIQUE constraint or index here, so
        // one row per auth_id is kept only by the code that writes rows. Only
        // speech_to_text_provider and enable_speaker_diarization declare defaults, and both
        // defaults are checked again in the validator.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `auth_id` TEXT NOT NULL, `email` TEXT NOT NULL, `full_name` TEXT, `avatar_url` TEXT, `preferred_language` TEXT NOT NULL, `voice_commands_enabled` INTEGER NOT NULL, `auto_punctuation` INTEGER NOT NULL, `profanity_filter` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `onboarding_completed` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `languages` TEXT, `auto_detect` INTEGER NOT NULL, `interaction_sounds` INTEGER NOT NULL, `privacy_mode` INTEGER NOT NULL, `speech_to_text_provider` TEXT NOT NULL DEFAULT 'soniox', `enable_speaker_diarization` INTEGER NOT NULL DEFAULT '0', `translation_target_language` TEXT, PRIMARY KEY(`id`))")
        // local_config holds one row per user_id; seven NOT NULL columns declare defaults, so an
        // insert that leaves them out still succeeds. toggleHotkeys, holdHotkeys and
        // skippedVersion are the exact camelCase column names.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_config` (`user_id` TEXT NOT NULL, `selected_mic` TEXT, `theme` TEXT, `toggleHotkeys` TEXT, `holdHotkeys` TEXT, `skippedVersion` TEXT, `enable_translation` INTEGER NOT NULL DEFAULT '0', `ai_enhancement` INTEGER NOT NULL DEFAULT '0', `smart_format` INTEGER NOT NULL DEFAULT '0', `keyterms` TEXT NOT NULL DEFAULT '', `bubble_enabled` INTEGER NOT NULL DEFAULT '0', `onboarded` INTEGER NOT NULL DEFAULT '0', `live_transcription` INTEGER NOT NULL DEFAULT '0', `seen_release_notes` TEXT, PRIMARY KEY(`user_id`))")
        // Rows are keyed by their own id, so one user_id can have many stats rows; wpm is REAL,
        // while time_saved and words are INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transcription_stats` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `wpm` REAL NOT NULL, `time_saved` INTEGER NOT NULL, `words` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // user_id is the primary key, so there is at most one usage row per user, and every
        // counter is NOT NULL with no default, which means an insert must supply each one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_usage` (`user_id` TEXT NOT NULL, `monthly_word_quota` INTEGER NOT NULL, `monthly_words_used` INTEGER NOT NULL, `reward_word_quota` INTEGER NOT NULL, `reward_words_used` INTEGER NOT NULL, `cycle_start_date` TEXT NOT NULL, PRIMARY KEY(`user_id`))")
        // Only id, user_id, language_code, created_at and updated_at are NOT NULL, so a session
        // row can be stored before its audio, text, score or processing times are known.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transcription_sessions` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `audio_file_path` TEXT, `audio_file_name` TEXT, `audio_file_size` INTEGER, `audio_duration` REAL, `original_text` TEXT, `processed_text` TEXT, `language_code` TEXT NOT NULL, `confidence_score` REAL, `words` INTEGER, `context` TEXT, `plain_text` TEXT, `processing_started_at` INTEGER, `processing_completed_at` INTEGER, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // term is required while replacement may be NULL; is_enabled is an INTEGER column, which
        // Room fills with 0 or 1 for a Boolean field.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dictionary_entries` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `term` TEXT NOT NULL, `replacement` TEXT, `is_enabled` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Each note is one note_json text, so its inner fields are hidden from SQL and from the
        // validator, which checks only the column itself.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `meeting_notes` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `note_json` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // One profile_json per user_id; its updated_at is TEXT, as in users and prompt_templates.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_dictation_profile` (`user_id` TEXT NOT NULL, `profile_json` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`user_id`))")
        // room_master_table is Room's own bookkeeping table; it is not part of dropAllTables, so
        // it survives a drop of the app tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id keeps a single row, so running createAllTables again
        // overwrites the stored hash instead of adding a second row; the value equals the
        // delegate's third constructor argument, so a file laid out here is accepted on later
        // opens.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b63e43ef9fa1a01c2f4b889f09200779')")
      }

      // Drops the eleven app tables only. The order differs from the creation order and has no
      // effect, because no table declares a foreign key. A table created in createAllTables but
      // left out here would survive a drop, and IF NOT EXISTS would then keep its old layout.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `analytics_config`")
        connection.execSQL("DROP TABLE IF EXISTS `prompt_templates`")
        connection.execSQL("DROP TABLE IF EXISTS `languages`")
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `local_config`")
        connection.execSQL("DROP TABLE IF EXISTS `transcription_stats`")
        connection.execSQL("DROP TABLE IF EXISTS `user_usage`")
        connection.execSQL("DROP TABLE IF EXISTS `transcription_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `user_dictation_profile`")
        connection.execSQL("DROP TABLE IF EXISTS `dictionary_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `meeting_notes`")
      }

      // Empty, so no rows are seeded and every table starts empty in a new file.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open; internalInitInvalidationTracker sets up the tracker from
      // createInvalidationTracker on this connection, so writes to the listed tables can reach
      // observers registered with it.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step; dropFtsSyncTriggers removes Room's FTS sync triggers so
      // that table changes made during migration do not fire them.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Empty, so no follow-up work runs after migrations finish.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks each table in turn and returns at the first mismatch.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each block builds the expected TableInfo from a map keyed by column name;
        // TableInfo.Column takes the name, declared type, NOT NULL flag, position in the primary
        // key (0 when the column is not part of the key) and the default as SQL text, or null when
        // there is none.
        val _columnsAnalyticsConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Position 1 makes key the first and only key column; every primary key in this schema is
        // a single column, so no other column anywhere has a position above 1.
        _columnsAnalyticsConfig.put("key", TableInfo.Column("key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // This text is compared with the default that SQLite reports for the live column, so it
        // must change together with the DEFAULT clause in createAllTables.
        _columnsAnalyticsConfig.put("analytics_enabled", TableInfo.Column("analytics_enabled", "INTEGER", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsConfig.put("crash_reporting_enabled", TableInfo.Column("crash_reporting_enabled", "INTEGER", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY))
        // The empty foreign-key and index sets mean the live table must have none either; an index
        // added outside this class makes the comparison fail.
        val _infoAnalyticsConfig: TableInfo = TableInfo("analytics_config", _columnsAnalyticsConfig, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        // read loads the live table's columns, foreign keys and indices through the connection; a
        // missing table comes back with no columns, so it never equals the expected info.
        val _existingAnalyticsConfig: TableInfo = read(connection, "analytics_config")
        // Any differing column attribute, whether type, nullability, key position or default,
        // fails the whole open, not just this table.
        if (!_infoAnalyticsConfig.equals(_existingAnalyticsConfig)) {
          // trimMargin strips the text up to each leading bar; the message names the table and
          // entity and prints the expected info and then the found info, so the differing
          // attributes can be read side by side.
          return RoomOpenDelegate.ValidationResult(false, """
              |analytics_config(com.almefen.flow.core.data.database.entity.AnalyticsConfigEntity).
              | Expected:
              |""".trimMargin() + _infoAnalyticsConfig + """
              |
              | Found:
              |""".trimMargin() + _existingAnalyticsConfig)
        }
        // description is the only nullable column in prompt_templates; the live table must mark
        // every other column NOT NULL, both TEXT timestamps included.
        val _columnsPromptTemplates: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPromptTemplates.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("context", TableInfo.Column("context", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("system_prompt", TableInfo.Column("system_prompt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("is_active", TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("updated_at", TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoPromptTemplates: TableInfo = TableInfo("prompt_templates", _columnsPromptTemplates, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        val _existingPromptTemplates: TableInfo = read(connection, "prompt_templates")
        if (!_infoPromptTemplates.equals(_existingPromptTemplates)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |prompt_templates(com.almefen.flow.core.data.database.entity.PromptTemplateEntity).
              | Expected:
              |""".trimMargin() + _infoPromptTemplates + """
              |
              | Found:
              |""".trimMargin() + _existingPromptTemplates)
        }
        // All four language columns must be NOT NULL with no default, as in the CREATE statement.
        val _columnsLanguages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLanguages.put("code", TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLanguages.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLanguages.put("flag", TableInfo.Column("flag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLanguages.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoLanguages: TableInfo = TableInfo("languages", _columnsLanguages, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        val _existingLanguages: TableInfo = read(connection, "languages")
        if (!_infoLanguages.equals(_existingLanguages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |languages(com.almefen.flow.core.data.database.entity.LanguageEntity).
              | Expected:
              |""".trimMargin() + _infoLanguages + """
              |
              | Found:
              |""".trimMargin() + _existingLanguages)
        }
        // users is the widest table checked, with twenty columns, four of them nullable. A column
        // added to it needs an entry here and in the CREATE statement, and files created before
        // that change then lack the column and fail this check.
        val _columnsUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUsers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("auth_id", TableInfo.Column("auth_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("full_name", TableInfo.Column("full_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("avatar_url", TableInfo.Column("avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("preferred_language", TableInfo.Column("preferred_language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("voice_commands_enabled", TableInfo.Column("voice_commands_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("auto_punctuation", TableInfo.Column("auto_punctuation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("profanity_filter", TableInfo.Column("profanity_filter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("is_active", TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("onboarding_completed", TableInfo.Column("onboarding_completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("updated_at", TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("languages", TableInfo.Column("languages", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("auto_detect", TableInfo.Column("auto_detect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("interaction_sounds", TableInfo.Column("interaction_sounds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("privacy_mode", TableInfo.Column("privacy_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The text default here and the '0' on the next line are both compared, so editing either
        // default only in createAllTables makes tables built from the new statement fail here.
        _columnsUsers.put("speech_to_text_provider", TableInfo.Column("speech_to_text_provider", "TEXT", true, 0, "'soniox'", TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("enable_speaker_diarization", TableInfo.Column("enable_speaker_diarization", "INTEGER", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("translation_target_language", TableInfo.Column("translation_target_language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        val _existingUsers: TableInfo = read(connection, "users")
        if (!_infoUsers.equals(_existingUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |users(com.almefen.flow.core.data.database.entity.UserEntity).
              | Expected:
              |""".trimMargin() + _infoUsers + """
              |
              | Found:
              |""".trimMargin() + _existingUsers)
        }
        // Names are matched exactly, so the camelCase columns cannot be renamed here without the
        // same change in the CREATE statement.
        val _columnsLocalConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalConfig.put("user_id", TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("selected_mic", TableInfo.Column("selected_mic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("theme", TableInfo.Column("theme", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("toggleHotkeys", TableInfo.Column("toggleHotkeys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("holdHotkeys", TableInfo.Column("holdHotkeys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("skippedVersion", TableInfo.Column("skippedVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("enable_translation", TableInfo.Column("enable_translation", "INTEGER", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("ai_enhancement", TableInfo.Column("ai_enhancement", "INTEGER", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("smart_format", TableInfo.Column("smart_format", "INTEGER", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("keyterms", TableInfo.Column("keyterms", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("bubble_enabled", TableInfo.Column("bubble_enabled", "INTEGER", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("onboarded", TableInfo.Column("onboarded", "INTEGER", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("live_transcription", TableInfo.Column("live_transcription", "INTEGER", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("seen_release_notes", TableInfo.Column("seen_release_notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoLocalConfig: TableInfo = TableInfo("local_config", _columnsLocalConfig, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        val _existingLocalConfig: TableInfo = read(connection, "local_config")
        if (!_infoLocalConfig.equals(_existingLocalConfig)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |local_config(com.almefen.flow.core.data.database.entity.LocalConfigEntity).
              | Expected:
              |""".trimMargin() + _infoLocalConfig + """
              |
              | Found:
              |""".trimMargin() + _existingLocalConfig)
        }
        // wpm must be declared REAL in both places; SQLite would store numbers in either type, but
        // the declared types are what gets compared.
        val _columnsTranscriptionStats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTranscriptionStats.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionStats.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionStats.put("wpm", TableInfo.Column("wpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionStats.put("time_saved", TableInfo.Column("time_saved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionStats.put("words", TableInfo.Column("words", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoTranscriptionStats: TableInfo = TableInfo("transcription_stats", _columnsTranscriptionStats, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        val _existingTranscriptionStats: TableInfo = read(connection, "transcription_stats")
        if (!_infoTranscriptionStats.equals(_existingTranscriptionStats)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |transcription_stats(com.almefen.flow.core.data.database.entity.TranscriptionStatsEntity).
              | Expected:
              |""".trimMargin() + _infoTranscriptionStats + """
              |
              | Found:
              |""".trimMargin() + _existingTranscriptionStats)
        }
        // All six columns are NOT NULL; cycle_start_date is TEXT and the four counters are
        // INTEGER.
        val _columnsUserUsage: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserUsage.put("user_id", TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserUsage.put("monthly_word_quota", TableInfo.Column("monthly_word_quota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserUsage.put("monthly_words_used", TableInfo.Column("monthly_words_used", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserUsage.put("reward_word_quota", TableInfo.Column("reward_word_quota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserUsage.put("reward_words_used", TableInfo.Column("reward_words_used", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserUsage.put("cycle_start_date", TableInfo.Column("cycle_start_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoUserUsage: TableInfo = TableInfo("user_usage", _columnsUserUsage, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        val _existingUserUsage: TableInfo = read(connection, "user_usage")
        if (!_infoUserUsage.equals(_existingUserUsage)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_usage(com.almefen.flow.core.data.database.entity.UserUsageEntity).
              | Expected:
              |""".trimMargin() + _infoUserUsage + """
              |
              | Found:
              |""".trimMargin() + _existingUserUsage)
        }
        // Twelve of the seventeen columns are checked as nullable; created_at and updated_at are
        // checked as INTEGER, unlike the TEXT timestamps of users.
        val _columnsTranscriptionSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTranscriptionSessions.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("audio_file_path", TableInfo.Column("audio_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("audio_file_name", TableInfo.Column("audio_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("audio_file_size", TableInfo.Column("audio_file_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("audio_duration", TableInfo.Column("audio_duration", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("original_text", TableInfo.Column("original_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("processed_text", TableInfo.Column("processed_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("language_code", TableInfo.Column("language_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("confidence_score", TableInfo.Column("confidence_score", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("words", TableInfo.Column("words", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("context", TableInfo.Column("context", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("plain_text", TableInfo.Column("plain_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("processing_started_at", TableInfo.Column("processing_started_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("processing_completed_at", TableInfo.Column("processing_completed_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionSessions.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoTranscriptionSessions: TableInfo = TableInfo("transcription_sessions", _columnsTranscriptionSessions, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        val _existingTranscriptionSessions: TableInfo = read(connection, "transcription_sessions")
        if (!_infoTranscriptionSessions.equals(_existingTranscriptionSessions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |transcription_sessions(com.almefen.flow.core.data.database.entity.TranscriptionSessionEntity).
              | Expected:
              |""".trimMargin() + _infoTranscriptionSessions + """
              |
              | Found:
              |""".trimMargin() + _existingTranscriptionSessions)
        }
        // user_dictation_profile is checked before dictionary_entries, the same order as in
        // dropAllTables and the tracker; the order decides only which mismatch is reported first.
        val _columnsUserDictationProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserDictationProfile.put("user_id", TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserDictationProfile.put("profile_json", TableInfo.Column("profile_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserDictationProfile.put("updated_at", TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoUserDictationProfile: TableInfo = TableInfo("user_dictation_profile", _columnsUserDictationProfile, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        val _existingUserDictationProfile: TableInfo = read(connection, "user_dictation_profile")
        if (!_infoUserDictationProfile.equals(_existingUserDictationProfile)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_dictation_profile(com.almefen.flow.core.data.database.entity.UserDictationProfileEntity).
              | Expected:
              |""".trimMargin() + _infoUserDictationProfile + """
              |
              | Found:
              |""".trimMargin() + _existingUserDictationProfile)
        }
        // Only term, is_enabled, the ids and the two timestamps are required; replacement is the
        // single nullable column.
        val _columnsDictionaryEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDictionaryEntries.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionaryEntries.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionaryEntries.put("term", TableInfo.Column("term", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionaryEntries.put("replacement", TableInfo.Column("replacement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionaryEntries.put("is_enabled", TableInfo.Column("is_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionaryEntries.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionaryEntries.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoDictionaryEntries: TableInfo = TableInfo("dictionary_entries", _columnsDictionaryEntries, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        val _existingDictionaryEntries: TableInfo = read(connection, "dictionary_entries")
        if (!_infoDictionaryEntries.equals(_existingDictionaryEntries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |dictionary_entries(com.almefen.flow.core.data.database.entity.DictionaryEntryEntity).
              | Expected:
              |""".trimMargin() + _infoDictionaryEntries + """
              |
              | Found:
              |""".trimMargin() + _existingDictionaryEntries)
        }
        // The last table checked; only the four column definitions are compared, never the JSON
        // stored in note_json.
        val _columnsMeetingNotes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMeetingNotes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetingNotes.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetingNotes.put("note_json", TableInfo.Column("note_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetingNotes.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoMeetingNotes: TableInfo = TableInfo("meeting_notes", _columnsMeetingNotes, mutableSetOf<TableInfo.ForeignKey>(), mutableSetOf<TableInfo.Index>())
        val _existingMeetingNotes: TableInfo = read(connection, "meeting_notes")
        if (!_infoMeetingNotes.equals(_existingMeetingNotes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |meeting_notes(com.almefen.flow.core.data.database.entity.MeetingNoteEntity).
              | Expected:
              |""".trimMargin() + _infoMeetingNotes + """
              |
              | Found:
              |""".trimMargin() + _existingMeetingNotes)
        }
        // Reached only when all eleven tables match; a passing result carries no message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The tracker watches exactly the tables named here, so a table left off this list never tells
   * observers about its changes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // No table is mapped to a shadow table, because the schema declares no FTS tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // The schema defines no views, so no view is linked to the tables it reads.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // These eleven names must match the table names in the CREATE statements exactly.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "analytics_config", "prompt_templates", "languages", "users", "local_config", "transcription_stats", "user_usage", "transcription_sessions", "user_dictation_profile", "dictionary_entries", "meeting_notes")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation declares; Room checks this
   * map against the converters given to the builder when the database starts up, so a DAO that
   * needs a converter nobody supplied fails early rather than at query time.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AnalyticsConfigDao::class, AnalyticsConfigDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PromptTemplateDao::class, PromptTemplateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LanguageDao::class, LanguageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LocalConfigDao::class, LocalConfigDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TranscriptionStatsDao::class, TranscriptionStatsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserUsageDao::class, UserUsageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TranscriptionSessionDao::class, TranscriptionSessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDictationProfileDao::class, UserDictationProfileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DictionaryEntryDao::class, DictionaryEntryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MeetingNoteDao::class, MeetingNoteDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No AutoMigrationSpec classes are required, so the builder is asked to supply none.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The autoMigrationSpecs argument is ignored and an empty list comes back, so Room registers no
   * automatic migrations.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each getter returns its shared lazy instance, so repeated calls hand back the same DAO object
   * for the life of this database.
   */
  public override fun getAnalyticsConfigDao(): AnalyticsConfigDao = _analyticsConfigDao.value

  public override fun getPromptTemplateDao(): PromptTemplateDao = _promptTemplateDao.value

  public override fun getLanguageDao(): LanguageDao = _languageDao.value

  public override fun getUserDao(): UserDao = _userDao.value

  public override fun getLocalConfigDao(): LocalConfigDao = _localConfigDao.value

  public override fun getTranscriptionStatsDao(): TranscriptionStatsDao = _transcriptionStatsDao.value

  public override fun getUserUsageDao(): UserUsageDao = _userUsageDao.value

  public override fun getTranscriptionSessionDao(): TranscriptionSessionDao = _transcriptionSessionDao.value

  public override fun getUserDictationProfileDao(): UserDictationProfileDao = _userDictationProfileDao.value

  public override fun getDictionaryEntryDao(): DictionaryEntryDao = _dictionaryEntryDao.value

  /**
   * Adding a DAO needs a lazy field, a getter like this one, an entry in
   * getRequiredTypeConverterClasses, and its table in all four schema places.
   */
  public override fun getMeetingNoteDao(): MeetingNoteDao = _meetingNoteDao.value
}
