/*
 * Reports new words to the server, then pulls the server's count back into the local copy, so the
 * local usage follows the server's total.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.Result

class UpdateWordUsageUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val wordUsageRepository: WordUsageRepository,
    private val syncWordUsageUseCase: SyncWordUsageUseCase,
) {
    /** Reports the words of a recording to the server, then refreshes the local count. */
    suspend operator fun invoke(words: Int): Result<Unit> {
        // Zero or negative counts are skipped without a user lookup, server call or sync.
        if (words <= 0) return Result.Success(Unit)
        return getUserIdUseCase()
            .flatMap { userId -> wordUsageRepository.update(userId, words) }
            .flatMap { syncWordUsageUseCase.sync() }
    }
}
