/*
 * Exposes each DAO of AppDatabase to Koin as a singleton. Every provider takes the AppDatabase
 * resolved from the Koin graph and returns the matching getter's result, so an AppDatabase
 * definition must be resolvable before any DAO is injected.
 */
package com.almefen.flow.core.data.database.di

import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.dao.AnalyticsConfigDao
import com.almefen.flow.core.data.database.dao.LanguageDao
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.data.database.dao.PromptTemplateDao
import com.almefen.flow.core.data.database.dao.TranscriptionSessionDao
import com.almefen.flow.core.data.database.dao.TranscriptionStatsDao
import com.almefen.flow.core.data.database.dao.UserDao
import com.almefen.flow.core.data.database.dao.UserDictationProfileDao
import com.almefen.flow.core.data.database.dao.UserUsageDao
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

/**
 * Koin's annotation processing turns this stateless class into a module; its nine functions are
 * the only definitions it declares.
 */
@Module
class DatabaseModule {

    @Single
    fun promptTemplateDao(database: AppDatabase): PromptTemplateDao {
        return database.getPromptTemplateDao()
    }

    @Single
    fun languageDao(database: AppDatabase): LanguageDao {
        return database.getLanguageDao()
    }

    @Single
    fun userDao(database: AppDatabase): UserDao {
        return database.getUserDao()
    }

    @Single
    fun localConfigDao(database: AppDatabase): LocalConfigDao {
        return database.getLocalConfigDao()
    }

    @Single
    fun transcriptionStatsDao(database: AppDatabase): TranscriptionStatsDao {
        return database.getTranscriptionStatsDao()
    }

    @Single
    fun userUsageDao(database: AppDatabase): UserUsageDao {
        return database.getUserUsageDao()
    }

    /**
     * The expression-bodied providers behave exactly like the block-bodied ones above.
     */
    @Single
    fun transcriptionSessionDao(database: AppDatabase): TranscriptionSessionDao = database.getTranscriptionSessionDao()

    @Single
    fun userDictationProfileDao(database: AppDatabase): UserDictationProfileDao = database.getUserDictationProfileDao()

    @Single
    fun analyticsConfigDao(database: AppDatabase): AnalyticsConfigDao = database.getAnalyticsConfigDao()

}
