/*
 * Declares the Room database over six entity tables at schema version 1 and exposes one DAO per
 * table. It also offers one call that empties every table.
 */
package com.almefen.flow.core.data.database

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import com.almefen.flow.core.data.database.dao.LanguageDao
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.data.database.dao.PromptTemplateDao
import com.almefen.flow.core.data.database.dao.TranscriptionStatsDao
import com.almefen.flow.core.data.database.dao.UserDao
import com.almefen.flow.core.data.database.dao.UserUsageDao
import com.almefen.flow.core.data.database.entity.LanguageEntity
import com.almefen.flow.core.data.database.entity.LocalConfigEntity
import com.almefen.flow.core.data.database.entity.PromptTemplateEntity
import com.almefen.flow.core.data.database.entity.TranscriptionStatsEntity
import com.almefen.flow.core.data.database.entity.UserEntity
import com.almefen.flow.core.data.database.entity.UserUsageEntity

/**
 * ConstructedBy names the object Room uses to instantiate this abstract class. Changes to the
 * entity list or columns go with a change to version.
 */
@ConstructedBy(AppDatabaseConstructor::class)
@Database(
    entities = [PromptTemplateEntity::class, LanguageEntity::class, UserEntity::class, LocalConfigEntity::class, TranscriptionStatsEntity::class, UserUsageEntity::class],
    version = 1
)
abstract class AppDatabase : RoomDatabase() {
    abstract val promptTemplateDao: PromptTemplateDao
    abstract val languageDao: LanguageDao
    abstract val userDao: UserDao
    abstract val localConfigDao: LocalConfigDao
    abstract val transcriptionStatsDao: TranscriptionStatsDao
    abstract val userUsageDao: UserUsageDao

    /**
     * Runs the six clearAll calls one after another with no transaction around them here. If one
     * throws, tables cleared before it stay empty and the later tables keep their rows.
     */
    suspend fun clearAllData() {
        promptTemplateDao.clearAll()
        languageDao.clearAll()
        userDao.clearAll()
        localConfigDao.clearAll()
        transcriptionStatsDao.clearAll()
        userUsageDao.clearAll()
    }
}
