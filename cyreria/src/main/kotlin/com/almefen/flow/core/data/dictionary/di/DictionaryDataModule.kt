/*
 * Wires the dictionary feature. Its network API is built on the shared Supabase client, and its
 * repository combines that API with the dictionary DAO taken from the single database. Both are
 * factories, so each injection gets new objects over the same shared client and database.
 */
package com.almefen.flow.core.data.dictionary.di

import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.dictionary.network.DictionaryApi
import com.almefen.flow.core.data.dictionary.network.SupabaseDictionaryApi
import com.almefen.flow.core.data.dictionary.repositories.DefaultDictionaryRepository
import com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository
import io.github.jan.supabase.SupabaseClient
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class DictionaryDataModule {
    @Factory
    fun dictionaryApi(supabaseClient: SupabaseClient): DictionaryApi = SupabaseDictionaryApi(supabaseClient)

    /**
     * Each repository instance is new, but they all read the same table. They also share the queue
     * of pending server deletes that lives in the repository's companion object.
     */
    @Factory
    fun dictionaryRepository(database: AppDatabase, dictionaryApi: DictionaryApi): DictionaryRepository =
        DefaultDictionaryRepository(database.getDictionaryEntryDao(), dictionaryApi)
}
