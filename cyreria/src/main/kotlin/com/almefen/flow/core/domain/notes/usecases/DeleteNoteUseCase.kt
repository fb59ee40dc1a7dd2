/*
 * Deletes a quick note by its id and passes the repository's Result back unchanged.
 */
package com.almefen.flow.core.domain.notes.usecases

import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import com.almefen.flow.core.domain.values.Result

class DeleteNoteUseCase(private val notesRepository: NotesRepository) {
    suspend operator fun invoke(noteId: String): Result<Unit> = notesRepository.delete(noteId)
}
