/*
 * Supplies the concrete Room database behind AppDatabase: it creates six tables on a fresh file,
 * checks an existing file's tables against the expected column layout, and hands out DAO
 * implementations. Room calls createOpenDelegate when opening the database, then runs the
 * delegate's createAllTables or onValidateSchema against the connection, and onOpen wires up the
 * invalidation tracker whose watched tables come from createInvalidationTracker. Each DAO is built
 * at most once, on first access, and receives this database instance, so every DAO shares its
 * connections and tracker. Table and column names must stay in step across createAllTables,
 * dropAllTables, onValidateSchema and the tracker's table list.
 */
package com.almefen.flow.core.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.DBUtil
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLite
import androidx.sqlite.SQLiteConnection

import com.almefen.flow.core.data.database.dao.LanguageDao
import com.almefen.flow.core.data.database.dao.LanguageDao_Impl
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.data.database.dao.LocalConfigDao_Impl
import com.almefen.flow.core.data.database.dao.PromptTemplateDao
import com.almefen.flow.core.data.database.dao.PromptTemplateDao_Impl
import com.almefen.flow.core.data.database.dao.TranscriptionStatsDao
import com.almefen.flow.core.data.database.dao.TranscriptionStatsDao_Impl
import com.almefen.flow.core.data.database.dao.UserDao
import com.almefen.flow.core.data.database.dao.UserDao_Impl
import com.almefen.flow.core.data.database.dao.UserUsageDao
import com.almefen.flow.core.data.database.dao.UserUsageDao_Impl

import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "KotlinRedundantDiagnosticsSuppress"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field is a Kotlin lazy holder, so an implementation is constructed only when its
   * getter at the end of the class is first read; the default lazy mode is synchronized, so
   * concurrent first reads still produce one instance.
   */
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

  /**
   * Room asks for this delegate when it opens the database and drives table creation, validation
   * and open callbacks through it, all on the connection it passes in.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The delegate carries schema version 1 and two identity hash strings; Room compares the hash
    // stored in room_master_table with these to decide whether an existing file matches this
    // schema, so the first string must equal the one written by createAllTables below.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "d80322428e0e3890aee35b8ff46993eb", "3cb061027f035272bd7553f16a1bfc17") {
      // Runs only on a file that has no schema yet; every statement uses IF NOT EXISTS, so a table
      // that already exists with a different layout is left as it is and is caught later by
      // onValidateSchema rather than here.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names, types and NOT NULL flags in each CREATE statement must agree one for one
        // with the TableInfo columns built in onValidateSchema, otherwise a freshly created file
        // would fail its own validation on the next open.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `prompt_templates` (`id` TEXT NOT NULL, `context` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `system_prompt` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `languages` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `flag` TEXT NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`code`))")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `auth_id` TEXT NOT NULL, `email` TEXT NOT NULL, `full_name` TEXT, `avatar_url` TEXT, `preferred_language` TEXT NOT NULL, `voice_commands_enabled` INTEGER NOT NULL, `auto_punctuation` INTEGER NOT NULL, `profanity_filter` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `onboarding_completed` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `languages` TEXT, `auto_detect` INTEGER NOT NULL, `smart_format` INTEGER NOT NULL, `interaction_sounds` INTEGER NOT NULL, `fast_dictation` INTEGER NOT NULL, `privacy_mode` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // local_config is keyed by an INTEGER column and, unlike the other tables, mixes camelCase
        // column names with snake_case ones; validation matches names exactly as written, so
        // renaming one means changing both this statement and the matching TableInfo entry.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `local_config` (`key` INTEGER NOT NULL, `selected_mic` TEXT, `theme` TEXT, `toggleHotkeys` TEXT, `holdHotkeys` TEXT, `skippedVersion` TEXT, PRIMARY KEY(`key`))")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `transcription_stats` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `wpm` REAL NOT NULL, `time_saved` INTEGER NOT NULL, `words` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `user_usage` (`user_id` TEXT NOT NULL, `monthly_word_quota` INTEGER NOT NULL, `monthly_words_used` INTEGER NOT NULL, `reward_word_quota` INTEGER NOT NULL, `reward_words_used` INTEGER NOT NULL, `cycle_start_date` TEXT NOT NULL, PRIMARY KEY(`user_id`))")
        // Room's bookkeeping table holds the identity hash that later opens compare against the
        // delegate's hash strings.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE against the fixed id 42 keeps a single hash row even if this runs
        // again after the tables have been dropped.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd80322428e0e3890aee35b8ff46993eb')")
      }

      // Drops the six entity tables but not room_master_table; Room uses this when it recreates
      // the schema from scratch, and the following createAllTables call overwrites the hash row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `prompt_templates`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `languages`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `users`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `local_config`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `transcription_stats`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `user_usage`")
      }

      // Left empty, so nothing is seeded and no extra setup runs when the file is first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Needed on every open so the invalidation tracker sets up its state on this connection;
        // without it, observable queries from the DAOs would not be told about writes to the
        // tracked tables.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step is applied to an existing file.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes the triggers Room uses to keep FTS tables in sync, so a migration can alter
        // tables without them firing; every table declared here is an ordinary table.
        DBUtil.dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds an expected TableInfo for each table and compares it with what read() finds on the
      // connection, returning at the first mismatch with a message that shows both layouts. Tables
      // are checked in the order prompt_templates, languages, users, local_config,
      // transcription_stats, user_usage, so a fault in user_usage is only reported once the first
      // five all match.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPromptTemplates: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, type affinity, NOT NULL flag, position in the primary key (1
        // for the single key column, 0 for the rest) and default value, which is null throughout.
        // For example description passes false because its CREATE statement leaves it nullable.
        _columnsPromptTemplates.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("context", TableInfo.Column("context", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("system_prompt", TableInfo.Column("system_prompt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("is_active", TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPromptTemplates.put("updated_at", TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty, so the expected layout for this table has no foreign keys and no
        // indices.
        val _foreignKeysPromptTemplates: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPromptTemplates: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPromptTemplates: TableInfo = TableInfo("prompt_templates", _columnsPromptTemplates, _foreignKeysPromptTemplates, _indicesPromptTemplates)
        val _existingPromptTemplates: TableInfo = read(connection, "prompt_templates")
        // The message names the table and its entity class, then prints the expected and found
        // TableInfo, so a mismatch can be diagnosed from the reported text alone.
        if (!_infoPromptTemplates.equals(_existingPromptTemplates)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |prompt_templates(com.almefen.flow.core.data.database.entity.PromptTemplateEntity).
              | Expected:
              |""".trimMargin() + _infoPromptTemplates + """
              |
              | Found:
              |""".trimMargin() + _existingPromptTemplates)
        }
        // languages is keyed by its text code column, and all four of its columns are NOT NULL.
        val _columnsLanguages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLanguages.put("code", TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLanguages.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLanguages.put("flag", TableInfo.Column("flag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLanguages.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLanguages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLanguages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLanguages: TableInfo = TableInfo("languages", _columnsLanguages, _foreignKeysLanguages, _indicesLanguages)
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
        // users is the widest table with 19 columns; only full_name, avatar_url and languages are
        // nullable, matching the CREATE statement, and every other column passes true for NOT
        // NULL.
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
        _columnsUsers.put("smart_format", TableInfo.Column("smart_format", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("interaction_sounds", TableInfo.Column("interaction_sounds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("fast_dictation", TableInfo.Column("fast_dictation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("privacy_mode", TableInfo.Column("privacy_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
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
        // key is the INTEGER primary key, and every other column here is nullable, so a row can
        // hold just a key with all settings unset.
        val _columnsLocalConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalConfig.put("key", TableInfo.Column("key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("selected_mic", TableInfo.Column("selected_mic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("theme", TableInfo.Column("theme", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("toggleHotkeys", TableInfo.Column("toggleHotkeys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("holdHotkeys", TableInfo.Column("holdHotkeys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConfig.put("skippedVersion", TableInfo.Column("skippedVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalConfig: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocalConfig: TableInfo = TableInfo("local_config", _columnsLocalConfig, _foreignKeysLocalConfig, _indicesLocalConfig)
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
        // transcription_stats has its own id key; user_id is a plain column with no foreign key
        // declared, so several rows can share one user_id and nothing ties them to a row in users.
        val _columnsTranscriptionStats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTranscriptionStats.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionStats.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // wpm is the only REAL column in the schema; changing its type affinity here without
        // changing the CREATE statement would make validation fail on every open.
        _columnsTranscriptionStats.put("wpm", TableInfo.Column("wpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionStats.put("time_saved", TableInfo.Column("time_saved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTranscriptionStats.put("words", TableInfo.Column("words", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTranscriptionStats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTranscriptionStats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTranscriptionStats: TableInfo = TableInfo("transcription_stats", _columnsTranscriptionStats, _foreignKeysTranscriptionStats, _indicesTranscriptionStats)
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
        // user_usage is keyed by user_id alone, so it holds at most one row per user id, and a
        // second insert for the same user_id conflicts with the primary key.
        val _columnsUserUsage: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserUsage.put("user_id", TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserUsage.put("monthly_word_quota", TableInfo.Column("monthly_word_quota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserUsage.put("monthly_words_used", TableInfo.Column("monthly_words_used", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserUsage.put("reward_word_quota", TableInfo.Column("reward_word_quota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserUsage.put("reward_words_used", TableInfo.Column("reward_words_used", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserUsage.put("cycle_start_date", TableInfo.Column("cycle_start_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserUsage: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserUsage: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserUsage: TableInfo = TableInfo("user_usage", _columnsUserUsage, _foreignKeysUserUsage, _indicesUserUsage)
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
        // Reached only when all six tables matched; a null message goes with the success result.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Both maps are empty because no FTS shadow tables or views are declared. The six names listed
   * are the tables whose changes the tracker reports, so a new table left off this list would
   * never notify observers that read from it.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "prompt_templates", "languages", "users", "local_config", "transcription_stats", "user_usage")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation says it needs, one entry
   * per DAO, and Room consults this map when matching type converters to DAOs.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PromptTemplateDao::class, PromptTemplateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LanguageDao::class, LanguageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LocalConfigDao::class, LocalConfigDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TranscriptionStatsDao::class, TranscriptionStatsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserUsageDao::class, UserUsageDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because no auto-migration specs are declared.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so no automatic migration exists past schema version 1 and any later
   * version would need migrations supplied when the database is built.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each DAO getter returns the value of its lazy holder, so repeated reads give the same
   * implementation object for the life of this database instance.
   */
  public override val promptTemplateDao: PromptTemplateDao
    get() = _promptTemplateDao.value

  public override val languageDao: LanguageDao
    get() = _languageDao.value

  public override val userDao: UserDao
    get() = _userDao.value

  public override val localConfigDao: LocalConfigDao
    get() = _localConfigDao.value

  public override val transcriptionStatsDao: TranscriptionStatsDao
    get() = _transcriptionStatsDao.value

  /**
   * Last of the six getters; like the others it forces construction of its DAO on first read.
   */
  public override val userUsageDao: UserUsageDao
    get() = _userUsageDao.value
}
