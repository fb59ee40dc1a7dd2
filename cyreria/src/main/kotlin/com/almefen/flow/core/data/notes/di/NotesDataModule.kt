/*
 * Wires the notes feature. There is no DAO here: the repository is built on the Supabase-backed
 * API alone, so notes are read from and written to the server only.
 */
package com.almefen.flow.core.data.notes.di

import com.almefen.flow.core.data.notes.network.api.NotesApi
import com.almefen.flow.core.data.notes.network.api.SupabaseNotesApi
import com.almefen.flow.core.data.notes.repositories.DefaultNotesRepository
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import io.github.jan.supabase.SupabaseClient
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class NotesDataModule {
    @Factory
    fun notesApi(supabaseClient: SupabaseClient): NotesApi = SupabaseNotesApi(supabaseClient)

    @Factory
    fun notesRepository(notesApi: NotesApi): NotesRepository = DefaultNotesRepository(notesApi)
}
