/*
 * Changes the signed-in account's password after the length check.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.values.Result

class UpdatePasswordUseCase(
    private val authRepository: AuthRepository,
) {
    suspend operator fun invoke(password: String): Result<Unit> {
        // Fewer than six characters fails with InvalidPassword before the repository is called.
        validatePassword(password)?.let { return Result.Failure(it) }
        // The password is sent untrimmed.
        return authRepository.updatePassword(password)
    }
}
