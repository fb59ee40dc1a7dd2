/*
 * Builds a Koin module from NotesDataModule in which a NotesApi is created from the SupabaseClient
 * and a NotesRepository from that api.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.notes.di.NotesDataModule
import com.almefen.flow.core.data.notes.network.api.NotesApi
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import io.github.jan.supabase.SupabaseClient
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

public val com_almefen_flow_core_data_notes_di_NotesDataModule: Module get() =
    module {
    val m = NotesDataModule()
    factory<NotesApi> {
        m.notesApi(
        supabaseClient = get<SupabaseClient>(),
        )
    } bind NotesApi::class
    // Both definitions are factories, so each NotesRepository lookup also creates a new NotesApi.
    factory<NotesRepository> {
        m.notesRepository(
        notesApi = get<NotesApi>(),
        )
    } bind NotesRepository::class
}

/**
 * It ignores its receiver and reads the top-level getter, so each access builds a fresh Module.
 */
public val NotesDataModule.module: Module get() = com_almefen_flow_core_data_notes_di_NotesDataModule
