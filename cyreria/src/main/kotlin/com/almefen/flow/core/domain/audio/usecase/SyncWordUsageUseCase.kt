/*
 * Copies the server's word usage count for the signed-in user onto this machine; a failed id
 * lookup or fetch stops before anything is saved.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.values.Result

/**
 * The server counts word usage; this copies its count to this machine.
 */
class SyncWordUsageUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val userUsageRepository: WordUsageRepository,
) : Synchronizable {
    override suspend fun sync(): Result<Unit> =
        getUserIdUseCase().flatMap { userId ->
            userUsageRepository.fetch(userId).flatMap { usage -> userUsageRepository.save(usage) }
        }

    /**
     * Calling the use case directly runs the same sync as the Synchronizable path.
     */
    suspend operator fun invoke(): Result<Unit> = sync()
}
