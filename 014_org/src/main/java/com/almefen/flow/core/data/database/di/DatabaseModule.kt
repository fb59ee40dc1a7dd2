package com.almefen.flow.core.data.database.di

import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.dao.LanguageDao
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.data.database.dao.PromptTemplateDao
import com.almefen.flow.core.data.database.dao.TranscriptionStatsDao
import com.almefen.flow.core.data.database.dao.UserDao
import com.almefen.flow.core.data.database.dao.UserUsageDao
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

/**
 * Koin module that hands out the DAOs of AppDatabase. It resolves only if an AppDatabase is bound
 * in the same graph.
 */
@Module
class DatabaseModule {

    @Single
    fun promptTemplateDao(database: AppDatabase): PromptTemplateDao {
        return database.promptTemplateDao
    }

    @Single
    fun languageDao(database: AppDatabase): LanguageDao {
        return database.languageDao
    }

    @Single
    fun userDao(database: AppDatabase): UserDao {
        return database.userDao
    }

    @Single
    fun localConfigDao(database: AppDatabase): LocalConfigDao {
        return database.localConfigDao
    }

    @Single
    fun transcriptionStatsDao(database: AppDatabase): TranscriptionStatsDao {
        return database.transcriptionStatsDao
    }

    @Single
    fun userUsageDao(database: AppDatabase): UserUsageDao {
        return database.userUsageDao
    }

}
