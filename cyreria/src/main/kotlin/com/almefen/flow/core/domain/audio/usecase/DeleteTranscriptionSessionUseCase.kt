/*
 * Deletes one stored transcription session by id, handing the repository's result straight back to
 * the caller.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.values.Result

class DeleteTranscriptionSessionUseCase(
    private val transcriptionSessionsRepository: TranscriptionSessionsRepository,
) {
    suspend operator fun invoke(sessionId: String): Result<Unit> = transcriptionSessionsRepository.delete(sessionId)
}
