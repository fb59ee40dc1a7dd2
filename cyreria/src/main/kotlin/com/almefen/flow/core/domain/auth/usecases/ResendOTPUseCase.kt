/*
 * Asks for a new one-time code for an email after checking its form.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.values.Result

class ResendOTPUseCase(
    private val authRepository: AuthRepository,
) {
    suspend operator fun invoke(email: String): Result<Unit> {
        // A malformed email fails with InvalidEmail and nothing is sent.
        validateEmail(email)?.let { return Result.Failure(it) }
        // Sent trimmed, the same form validateEmail accepted.
        return authRepository.resendOtp(email.trim())
    }
}
