/*
 * Looks up the current user's id and, only when that succeeds, fetches that user's word usage from
 * the repository.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.auth.entities.UserUsage
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.Result

class GetWordUsageUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val wordUsageRepository: WordUsageRepository,
) {
    suspend operator fun invoke(): Result<UserUsage> {
        // A failure from the id lookup is returned as is, so the repository is never queried
        // without a user id.
        return getUserIdUseCase().let { res ->
            when (res) {
                is Result.Failure -> res
                is Result.Success -> wordUsageRepository.getByUserId(res.data)
            }
        }
    }
}
