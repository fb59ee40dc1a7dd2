/*
 * Builds a Koin module from LanguageDataModule's provider functions: a LanguageApi made from the
 * SupabaseClient, and a repository made from that api plus a LanguageDao. The repository is
 * exposed as both LanguageRepository and Synchronizable.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.database.dao.LanguageDao
import com.almefen.flow.core.data.language.di.LanguageDataModule
import com.almefen.flow.core.data.language.network.LanguageApi
import com.almefen.flow.core.domain.language.repository.LanguageRepository
import com.almefen.flow.core.domain.sync.Synchronizable
import io.github.jan.supabase.SupabaseClient
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Because this is a getter, each read constructs a new Module and a new LanguageDataModule.
 */
public val com_almefen_flow_core_data_language_di_LanguageDataModule: Module get() =
    module {
    val m = LanguageDataModule()
    factory<LanguageApi> {
        m.languageApi(
        supabaseClient = get<SupabaseClient>(),
        )
    } bind LanguageApi::class
    // As a factory, every lookup calls m.languageRepository again with a freshly built
    // LanguageApi. The binds array also registers the result under Synchronizable.
    factory<LanguageRepository> {
        m.languageRepository(
        api = get<LanguageApi>(),
        languageDao = get<LanguageDao>(),
        )
    } binds (arrayOf(
        LanguageRepository::class,
        Synchronizable::class,
        LanguageRepository::class,
    ))
}

/**
 * The receiver is ignored, and the property returns the same getter as the top-level module.
 */
public val LanguageDataModule.module: Module get() = com_almefen_flow_core_data_language_di_LanguageDataModule
