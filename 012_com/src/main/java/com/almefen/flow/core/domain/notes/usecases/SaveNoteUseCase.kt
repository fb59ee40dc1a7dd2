package com.almefen.flow.core.domain.notes.usecases

import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.notes.entities.Note
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import com.almefen.flow.core.domain.utils.currentTimeMillis
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.generateUuid

class SaveNoteUseCase(
    private val notesRepository: NotesRepository
) {
    /**
     * A new UUID is made on every call, so saving the same session twice stores two notes.
     */
    suspend operator fun invoke(
        title: String,
        content: String,
        transcriptionSession: TranscriptionSession,
    ): Result<Unit> {
        // Arguments are positional, so their order must follow Note's constructor. The two
        // timestamps come from separate calls and may differ slightly.
        val note = Note(
            generateUuid(),
            transcriptionSession.userId,
            title,
            content,
            null,
            emptyList(),
            null,
            false,
            false,
            currentTimeMillis(),
            currentTimeMillis(),
            transcriptionSession.id,
            Note.TranscriptionSession(
                id = transcriptionSession.id,
                audioFileName = transcriptionSession.audioFileName,
                audioDuration = transcriptionSession.audioDuration,
            ),
        )
        return notesRepository.save(note)
    }
}
