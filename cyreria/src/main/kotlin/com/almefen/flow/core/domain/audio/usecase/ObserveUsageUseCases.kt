/*
 * Two flows that follow the signed-in user's locally stored usage: the user id is looked up once
 * when collection starts, then the repository's stream is relayed for as long as it runs.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.entities.TranscriptionStats
import com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository
import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.auth.entities.UserUsage
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/** The signed-in user's word usage on this machine, again after every change; null while unknown. */
class ObserveWordUsageUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val wordUsageRepository: WordUsageRepository,
) {
    operator fun invoke(): Flow<UserUsage?> = flow {
        // Without a user id the flow emits a single null and completes, so collectors see the same
        // value as for unknown usage.
        when (val userId = getUserIdUseCase()) {
            is Result.Success -> emitAll(wordUsageRepository.observe(userId.data))
            is Result.Failure -> emit(null)
        }
    }
}

/** The signed-in user's totals, again after every change; zero totals before the first dictation. */
class ObserveTranscriptionStatsUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val transcriptionStatsRepository: TranscriptionStatsRepository,
) {
    operator fun invoke(): Flow<Result<TranscriptionStats>> = flow {
        // Here the id failure itself is emitted as a Result, so collectors can tell it apart from
        // a user with zero totals.
        when (val userId = getUserIdUseCase()) {
            is Result.Success -> emitAll(
                transcriptionStatsRepository.observe(userId.data)
                    .map { Result.Success(it ?: TranscriptionStats(userId.data, 0, 0.0, 0L)) },
            )
            is Result.Failure -> emit(userId)
        }
    }
}
