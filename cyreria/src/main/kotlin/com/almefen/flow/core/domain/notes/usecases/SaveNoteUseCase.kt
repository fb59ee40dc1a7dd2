/*
 * Builds a new note from a title and body, optionally linked to a transcription session, and
 * stores it. The owner comes from the session's user id when there is one, and otherwise from the
 * user-id use case. A failure there ends the call before anything is saved.
 */
package com.almefen.flow.core.domain.notes.usecases

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.notes.entities.Note
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import com.almefen.flow.core.domain.utils.currentTimeMillis
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.generateUuid

class SaveNoteUseCase(
    private val notesRepository: NotesRepository,
    private val getUserIdUseCase: GetUserIdUseCase,
) {
    suspend operator fun invoke(
        title: String,
        content: String,
        session: TranscriptionSession? = null,
    ): Result<Unit> {
        // A note typed without a recording belongs to the signed-in user.
        val userId = session?.userId ?: when (val id = getUserIdUseCase()) {
            is Result.Success -> id.data
            is Result.Failure -> return id
        }
        // The created and updated times come from two separate clock reads, so they may differ
        // slightly.
        val note = Note(
            generateUuid(),
            userId,
            title,
            content,
            null,
            emptyList(),
            null,
            false,
            false,
            currentTimeMillis(),
            currentTimeMillis(),
            session?.id,
            session?.let {
                // Only the session's id, audio file name and duration are copied into the note.
                Note.TranscriptionSession(
                    id = it.id,
                    audioFileName = it.audioFileName,
                    audioDuration = it.audioDuration,
                )
            },
        )
        // The repository's Result tells the caller whether the note was stored.
        return notesRepository.save(note)
    }
}
