/*
 * Builds a transcription session record from a processing summary and the current user's id, saves
 * it through the repository, and returns the built session. The user id is resolved first. A
 * failure there or in saving is passed back unchanged.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.entities.ProcessingSummary
import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.utils.currentTimeMillis
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.generateUuid

class SaveTranscriptionSessionUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val transcriptionSessionsRepository: TranscriptionSessionsRepository,
) {

    /**
     * The session id defaults to a freshly generated UUID when the caller does not supply one.
     */
    suspend operator fun invoke(
        sessionId: String = generateUuid(),
        summary: ProcessingSummary,
    ): Result<TranscriptionSession> {
        // The early return means the summary is not read and nothing is saved when no user id is
        // available.
        val userId = when (val userIdResult = getUserIdUseCase()) {
            is Result.Failure -> return userIdResult
            is Result.Success -> userIdResult.data
        }
        val audioFilePath = summary.audioFilePath
        val audioMetadata = summary.audioMetadata
        val transcription = summary.transcription
        val enhanced = summary.enhancedTranscription

        // Any summary part that is null leaves its fields null. The language is always set to en.
        // createdAt and updatedAt come from two separate clock reads, so they can differ slightly.
        val session = TranscriptionSession(
            id = sessionId,
            userId = userId,
            audioFilePath = audioFilePath,
            audioFileName = audioMetadata?.name,
            audioFileSize = audioMetadata?.size,
            audioDuration = transcription?.duration,
            originalText = transcription?.transcript,
            processedText = enhanced?.enhancedText,
            languageCode = "en",
            confidenceScore = transcription?.confidence,
            words = transcription?.wordsCount,
            context = enhanced?.context,
            plainText = enhanced?.plainText,
            processingStartedAt = summary.startedAt,
            processingCompletedAt = summary.completedAt,
            createdAt = currentTimeMillis(),
            updatedAt = currentTimeMillis(),
        )

        // The repository's success payload is ignored, and the session built above is returned
        // instead.
        return when (val saveResult = transcriptionSessionsRepository.save(session)) {
            is Result.Success -> Result.Success(session)
            is Result.Failure -> saveResult
        }
    }
}
