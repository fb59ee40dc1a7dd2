package com.almefen.flow.core.domain.sync

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.values.Result

/**
 * Runs every [Synchronizable] for the signed-in user. Each one runs even when an earlier one
 * failed; the first failure is returned.
 */
class SyncUseCase(
    private val authRepository: AuthRepository,
    private val synchronizers: List<Synchronizable>,
) {
    suspend operator fun invoke(): Result<Unit> {
        when (val user = authRepository.getCurrentUser()) {
            is Result.Failure -> return user
            is Result.Success -> Unit
        }
        val results = synchronizers.map { it.sync() }
        return results.firstOrNull { it is Result.Failure } ?: Result.Success(Unit)
    }
}
