/*
 * Loads one quick note by id and returns the repository's Result as is, including its failures.
 */
package com.almefen.flow.core.domain.notes.usecases

import com.almefen.flow.core.domain.notes.entities.Note
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import com.almefen.flow.core.domain.values.Result

class GetNoteUseCase(private val notesRepository: NotesRepository) {
    suspend operator fun invoke(noteId: String): Result<Note> = notesRepository.getNote(noteId)
}
