/*
 * Lists the signed-in user's notes by first fetching the user id and asking the repository for
 * that user's notes only when this succeeds.
 */
package com.almefen.flow.core.domain.notes.usecases

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.notes.entities.Note
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import com.almefen.flow.core.domain.values.Result

class GetNotesUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val notesRepository: NotesRepository
) {
    suspend operator fun invoke(): Result<List<Note>> {
        return when(val result = getUserIdUseCase()) {
            is Result.Success -> {
                // The repository's own Result is returned as is, so its failures reach the caller
                // as well.
                notesRepository.getNotesByUserId(result.data)
            }
            is Result.Failure -> {
                // The failure is passed on unchanged
                result
            }
        }
    }
}
