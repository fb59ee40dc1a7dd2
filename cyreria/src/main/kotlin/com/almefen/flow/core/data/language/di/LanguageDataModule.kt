/*
 * Wires the language feature. A Supabase-backed API and a repository over the API and the language
 * DAO are built fresh on each injection. The repository is also exposed as a Synchronizable, so
 * whatever collects those can trigger its refresh.
 */
package com.almefen.flow.core.data.language.di

import com.almefen.flow.core.data.database.dao.LanguageDao
import com.almefen.flow.core.data.language.network.LanguageApi
import com.almefen.flow.core.data.language.network.SupabaseLanguageApi
import com.almefen.flow.core.data.language.repositories.DefaultLanguageRepository
import com.almefen.flow.core.domain.language.repository.LanguageRepository
import com.almefen.flow.core.domain.sync.Synchronizable
import io.github.jan.supabase.SupabaseClient
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class LanguageDataModule {
    @Factory
    fun languageApi(supabaseClient: SupabaseClient): LanguageApi = SupabaseLanguageApi(supabaseClient)

    /**
     * The same instance is bound as LanguageRepository and as Synchronizable. Because it is a
     * factory, each resolution of either type builds a new repository.
     */
    @Factory(binds = [LanguageRepository::class, Synchronizable::class])
    fun languageRepository(api: LanguageApi, languageDao: LanguageDao): LanguageRepository =
        DefaultLanguageRepository(api, languageDao)
}
