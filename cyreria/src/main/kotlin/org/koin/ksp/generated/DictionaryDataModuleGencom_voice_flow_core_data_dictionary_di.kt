/*
 * Registers the dictionary API and repository with Koin as factories. Each repository lookup
 * builds a new API from the shared Supabase client and pairs it with the single AppDatabase.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.dictionary.di.DictionaryDataModule
import com.almefen.flow.core.data.dictionary.network.DictionaryApi
import com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository
import io.github.jan.supabase.SupabaseClient
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Written by hand in the shape of the Koin KSP output (this build runs no KSP).
 */
public val com_almefen_flow_core_data_dictionary_di_DictionaryDataModule: Module get() = module {
  val moduleInstance = DictionaryDataModule()
  factory<DictionaryApi> { moduleInstance.dictionaryApi(get<SupabaseClient>()) }.bind(DictionaryApi::class)
  // Requesting the repository also triggers a fresh DictionaryApi lookup, so no two repositories
  // share an API object.
  factory<DictionaryRepository> { moduleInstance.dictionaryRepository(get<AppDatabase>(), get<DictionaryApi>()) }.bind(DictionaryRepository::class)
}

public val DictionaryDataModule.module: Module get() = com_almefen_flow_core_data_dictionary_di_DictionaryDataModule
