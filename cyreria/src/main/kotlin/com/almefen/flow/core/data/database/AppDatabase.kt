/*
 * Defines the app's Room database: it lists eleven entity classes, fixes the schema at version 9
 * and declares one abstract getter per DAO, which Room implements. Callers get the built instance
 * from getAppDatabase and reach every table only through these getters. When an older database
 * file is opened, the auto-migration chain runs one version at a time until the file reaches
 * version 9. clearAllData runs the DAO delete methods in sequence on this same instance.
 */
package com.almefen.flow.core.data.database

import androidx.room.AutoMigration
import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase

import com.almefen.flow.core.data.database.dao.AnalyticsConfigDao
import com.almefen.flow.core.data.database.dao.DictionaryEntryDao
import com.almefen.flow.core.data.database.dao.MeetingNoteDao
import com.almefen.flow.core.data.database.dao.LanguageDao
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.data.database.dao.PromptTemplateDao
import com.almefen.flow.core.data.database.dao.TranscriptionSessionDao
import com.almefen.flow.core.data.database.dao.TranscriptionStatsDao
import com.almefen.flow.core.data.database.dao.UserDao
import com.almefen.flow.core.data.database.dao.UserDictationProfileDao
import com.almefen.flow.core.data.database.dao.UserUsageDao
import com.almefen.flow.core.data.database.entity.AnalyticsConfigEntity
import com.almefen.flow.core.data.database.entity.DictionaryEntryEntity
import com.almefen.flow.core.data.database.entity.MeetingNoteEntity
import com.almefen.flow.core.data.database.entity.LanguageEntity
import com.almefen.flow.core.data.database.entity.LocalConfigEntity
import com.almefen.flow.core.data.database.entity.PromptTemplateEntity
import com.almefen.flow.core.data.database.entity.TranscriptionSessionEntity
import com.almefen.flow.core.data.database.entity.TranscriptionStatsEntity
import com.almefen.flow.core.data.database.entity.UserDictationProfileEntity
import com.almefen.flow.core.data.database.entity.UserEntity
import com.almefen.flow.core.data.database.entity.UserUsageEntity
import com.almefen.flow.core.data.database.migrations.Migration2to3
import com.almefen.flow.core.data.database.migrations.Migration3to4
import com.almefen.flow.core.data.database.migrations.Migration6to7

/**
 * Each AutoMigration entry covers exactly one version gap, so raising the version needs a matching
 * new entry; a version 6 file, for example, passes through 6 to 7, 7 to 8 and then 8 to 9.
 * exportSchema must stay true, because Room builds auto-migrations by comparing the exported
 * schema files of the two versions. The three steps that name a spec class use it while Room
 * builds that one step.
 */
@Database(
    entities = [
        AnalyticsConfigEntity::class,
        PromptTemplateEntity::class,
        LanguageEntity::class,
        UserEntity::class,
        LocalConfigEntity::class,
        TranscriptionStatsEntity::class,
        UserUsageEntity::class,
        TranscriptionSessionEntity::class,
        UserDictationProfileEntity::class,
        DictionaryEntryEntity::class,
        MeetingNoteEntity::class
    ],
    version = 9,
    exportSchema = true,
    autoMigrations = [
        AutoMigration(from = 1, to = 2),
        AutoMigration(from = 2, to = 3, spec = Migration2to3::class),
        AutoMigration(from = 3, to = 4, spec = Migration3to4::class),
        AutoMigration(from = 4, to = 5),
        AutoMigration(from = 5, to = 6),
        AutoMigration(from = 6, to = 7, spec = Migration6to7::class),
        AutoMigration(from = 7, to = 8),
        AutoMigration(from = 8, to = 9)
    ]
)
/**
 * Room uses the named constructor object to create the concrete database instance on platforms
 * where it cannot find the implementation by reflection.
 */
@ConstructedBy(AppDatabaseConstructor::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room supplies the bodies of these getters. LocalConfigDao_Impl shows the pattern: each of
     * its methods gets its own connection through performSuspending on this database.
     */
    abstract fun getAnalyticsConfigDao(): AnalyticsConfigDao
    abstract fun getPromptTemplateDao(): PromptTemplateDao
    abstract fun getLanguageDao(): LanguageDao
    abstract fun getUserDao(): UserDao
    abstract fun getLocalConfigDao(): LocalConfigDao
    abstract fun getTranscriptionStatsDao(): TranscriptionStatsDao
    abstract fun getUserUsageDao(): UserUsageDao
    abstract fun getTranscriptionSessionDao(): TranscriptionSessionDao
    abstract fun getUserDictationProfileDao(): UserDictationProfileDao
    abstract fun getDictionaryEntryDao(): DictionaryEntryDao
    abstract fun getMeetingNoteDao(): MeetingNoteDao

    /**
     * Each clearAll is a separate suspend call, and nothing here wraps them in one transaction. If
     * one throws partway through, the earlier tables stay empty and the later ones are untouched.
     * For local_config, the call deletes the rows of every user.
     */
    suspend fun clearAllData() {
        getPromptTemplateDao().clearAll()
        getLanguageDao().clearAll()
        getUserDao().clearAll()
        getLocalConfigDao().clearAll()
        getTranscriptionStatsDao().clearAll()
        getUserUsageDao().clearAll()
        getTranscriptionSessionDao().clearAll()
        getUserDictationProfileDao().clearAll()
        getDictionaryEntryDao().clearAll()
        getMeetingNoteDao().clearAll()
    }
}
