/*
 * Reads the signed-in user's dictation totals from this machine only; a failed user id lookup or
 * read comes back as a failure, while a missing copy becomes zero totals.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.entities.TranscriptionStats
import com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.Result

class GetTranscriptionStatsUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val transcriptionStatsRepository: TranscriptionStatsRepository,
) {
    /** A user who has not dictated yet gets zero totals. */
    suspend operator fun invoke(): Result<TranscriptionStats> =
        getUserIdUseCase().flatMap { userId ->
            transcriptionStatsRepository.get(userId).map { it ?: TranscriptionStats(userId, 0, 0.0, 0L) }
        }
}
