/*
 * Finds the earliest creation time among the transcription sessions returned by the sessions use
 * case. A failure from that use case is passed through unchanged.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.values.Result

class GetFirstTranscriptionDateUseCase(
    private val getTranscriptionSessionsUseCase: GetTranscriptionSessionsUseCase,
    private val transcriptionSessionsRepository: TranscriptionSessionsRepository
) {
    suspend operator fun invoke(): Result<Long> {
        return when (val result = getTranscriptionSessionsUseCase()) {
            is Result.Failure -> result
            is Result.Success -> {
                // With no sessions, minOfOrNull yields null and the result becomes 0. For example,
                // createdAt values 500, 200 and 900 give 200.
                val firstTranscription = result.data.minOfOrNull { it.createdAt } ?: 0
                return Result.Success(firstTranscription)
            }
        }
    }
}
