/*
 * Registers the four note use cases with Koin. Each is a factory, so every injection builds a new
 * instance from the notes repository. Listing and saving also take the user-id use case. Koin
 * matches the function parameters by type, but each function must pass them in the order its use
 * case's constructor expects.
 */
package com.almefen.flow.core.domain.notes.di

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import com.almefen.flow.core.domain.notes.usecases.DeleteNoteUseCase
import com.almefen.flow.core.domain.notes.usecases.GetNoteUseCase
import com.almefen.flow.core.domain.notes.usecases.GetNotesUseCase
import com.almefen.flow.core.domain.notes.usecases.SaveNoteUseCase

import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class NotesDomainModule {
    @Factory
    fun getNotesUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        notesRepository: NotesRepository,
    ) = GetNotesUseCase(getUserIdUseCase, notesRepository)

    @Factory
    fun saveNoteUseCase(
        notesRepository: NotesRepository,
        getUserIdUseCase: GetUserIdUseCase,
    ) = SaveNoteUseCase(notesRepository, getUserIdUseCase)

    @Factory
    fun getNoteUseCase(
        notesRepository: NotesRepository,
    ) = GetNoteUseCase(notesRepository)

    /**
     * Deleting, like loading one note, needs no user id.
     */
    @Factory
    fun deleteNoteUseCase(
        notesRepository: NotesRepository
    ) = DeleteNoteUseCase(notesRepository)
}
