/*
 * Records the notes module's saveNoteUseCase definition, bound as SaveNoteUseCase, whose only
 * dependency is a NotesRepository named notesRepository.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "com.almefen.flow.core.domain.notes.di.saveNoteUseCase", moduleTagId = "xbfkyh:ComCyreRiaCoreDomainNotesDiNotesDomainModule", dependencies = ["notesRepository:com.almefen.flow.core.domain.notes.repositories.NotesRepository"], binds = ["com.almefen.flow.core.domain.notes.usecases.SaveNoteUseCase"])
public class _KSP_ComCyreRiaCoreDomainNotesDiSaveNoteUseCase
