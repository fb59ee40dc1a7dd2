/*
 * Forwards history deletion to the user repository with no checks of its own, returning its Result
 * unchanged.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.values.Result

class ClearHistoryUseCase(
    private val userRepository: UserRepository,
) {
    suspend operator fun invoke(): Result<Unit> = userRepository.clearHistory()
}
