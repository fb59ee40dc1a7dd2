/*
 * Builds a Koin Module that exposes nine DAO singletons, each obtained by passing the container's
 * AppDatabase to the matching method on a DatabaseModule instance. An extension property on
 * DatabaseModule returns the same module, so either entry point yields the same definitions.
 */
package org.koin.ksp.generated

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Because this is a getter, every read runs the module block again, creating a new DatabaseModule
 * and a new Module object.
 */
val com_almefen_flow_core_data_database_di_DatabaseModule: Module get() = module {
    // One DatabaseModule instance is shared by all nine definitions in the Module built by a
    // single read.
    val moduleInstance = com.almefen.flow.core.data.database.di.DatabaseModule()
	// Each single is created once per Koin container, on its first request: Koin resolves
	// AppDatabase, which must be defined in a loaded module, and hands it to the DAO method.
	single<com.almefen.flow.core.data.database.dao.LanguageDao> { _ -> moduleInstance.languageDao(get<com.almefen.flow.core.data.database.AppDatabase>()) } bind(com.almefen.flow.core.data.database.dao.LanguageDao::class)
	single<com.almefen.flow.core.data.database.dao.LocalConfigDao> { _ -> moduleInstance.localConfigDao(get<com.almefen.flow.core.data.database.AppDatabase>()) } bind(com.almefen.flow.core.data.database.dao.LocalConfigDao::class)
	single<com.almefen.flow.core.data.database.dao.PromptTemplateDao> { _ -> moduleInstance.promptTemplateDao(get<com.almefen.flow.core.data.database.AppDatabase>()) } bind(com.almefen.flow.core.data.database.dao.PromptTemplateDao::class)
	single<com.almefen.flow.core.data.database.dao.TranscriptionStatsDao> { _ -> moduleInstance.transcriptionStatsDao(get<com.almefen.flow.core.data.database.AppDatabase>()) } bind(com.almefen.flow.core.data.database.dao.TranscriptionStatsDao::class)
	single<com.almefen.flow.core.data.database.dao.UserDao> { _ -> moduleInstance.userDao(get<com.almefen.flow.core.data.database.AppDatabase>()) } bind(com.almefen.flow.core.data.database.dao.UserDao::class)
	single<com.almefen.flow.core.data.database.dao.UserUsageDao> { _ -> moduleInstance.userUsageDao(get<com.almefen.flow.core.data.database.AppDatabase>()) } bind(com.almefen.flow.core.data.database.dao.UserUsageDao::class)
	single<com.almefen.flow.core.data.database.dao.TranscriptionSessionDao> { _ -> moduleInstance.transcriptionSessionDao(get<com.almefen.flow.core.data.database.AppDatabase>()) } bind(com.almefen.flow.core.data.database.dao.TranscriptionSessionDao::class)
	single<com.almefen.flow.core.data.database.dao.UserDictationProfileDao> { _ -> moduleInstance.userDictationProfileDao(get<com.almefen.flow.core.data.database.AppDatabase>()) } bind(com.almefen.flow.core.data.database.dao.UserDictationProfileDao::class)
	single<com.almefen.flow.core.data.database.dao.AnalyticsConfigDao> { _ -> moduleInstance.analyticsConfigDao(get<com.almefen.flow.core.data.database.AppDatabase>()) } bind(com.almefen.flow.core.data.database.dao.AnalyticsConfigDao::class)
}

/**
 * Ignores its receiver and returns the top-level property, so DatabaseModule().module also builds
 * a fresh Module on each read.
 */
val com.almefen.flow.core.data.database.di.DatabaseModule.module: Module get() = com_almefen_flow_core_data_database_di_DatabaseModule
