/*
 * Computes the user's overall words-per-minute across all their transcription sessions. Total
 * words and total audio seconds are summed, then converted to a per-minute rate.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.values.Result

class GetTranscriptionWpmUseCase(
    private val getTranscriptionSessionsUseCase: GetTranscriptionSessionsUseCase,
    private val transcriptionSessionsRepository: TranscriptionSessionsRepository
) {
    suspend operator fun invoke(): Result<Double> {
        // No filter is passed, so the default All filter applies and every session counts.
        val sessionsResult = getTranscriptionSessionsUseCase()

        return when (sessionsResult) {
            is Result.Failure -> sessionsResult
            is Result.Success -> {
                val transcriptionSessions = sessionsResult.data

                // Missing durations or word counts add zero. For example, 300 words over 120
                // seconds gives 300 / 120 * 60 = 150.
                val duration = transcriptionSessions.sumOf { it.audioDuration ?: 0.0 }
                val words = transcriptionSessions.sumOf { it.words ?: 0 }

                // No recorded audio yields 0 instead of NaN/Infinity
                Result.Success(if (duration > 0) words / duration * SECONDS_IN_MINUTE else 0.0)
            }
        }
    }

    companion object {
        private const val SECONDS_IN_MINUTE = 60
    }
}
