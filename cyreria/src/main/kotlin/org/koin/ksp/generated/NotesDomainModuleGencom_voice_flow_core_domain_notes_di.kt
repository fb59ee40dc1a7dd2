package org.koin.ksp.generated

import com.almefen.flow.core.domain.notes.di.NotesDomainModule
import com.almefen.flow.core.domain.notes.usecases.DeleteNoteUseCase
import com.almefen.flow.core.domain.notes.usecases.GetNoteUseCase
import com.almefen.flow.core.domain.notes.usecases.GetNotesUseCase
import com.almefen.flow.core.domain.notes.usecases.SaveNoteUseCase
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Written by hand in the shape of the other generated modules (no annotation processing in this
 * build): one factory per NotesDomainModule function, dependencies resolved by type.
 */
public val com_almefen_flow_core_domain_notes_di_NotesDomainModule: Module get() = module {
	val moduleInstance = NotesDomainModule()
	factory<GetNotesUseCase> { moduleInstance.getNotesUseCase(get(), get()) } bind(GetNotesUseCase::class)
	factory<SaveNoteUseCase> { moduleInstance.saveNoteUseCase(get(), get()) } bind(SaveNoteUseCase::class)
	factory<GetNoteUseCase> { moduleInstance.getNoteUseCase(get()) } bind(GetNoteUseCase::class)
	factory<DeleteNoteUseCase> { moduleInstance.deleteNoteUseCase(get()) } bind(DeleteNoteUseCase::class)
}

public val NotesDomainModule.module: Module get() = com_almefen_flow_core_domain_notes_di_NotesDomainModule
