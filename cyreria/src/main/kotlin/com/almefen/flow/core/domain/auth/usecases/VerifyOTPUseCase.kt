/*
 * Confirms an emailed one-time code for an address, checking both values locally first.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.values.Result

class VerifyOTPUseCase(
    private val authRepository: AuthRepository,
) {
    suspend operator fun invoke(email: String, otp: String): Result<Unit> {
        validateEmail(email)?.let { return Result.Failure(it) }
        // Only reached once the email is valid; a code such as " 123456 " passes after trimming.
        validateOtp(otp)?.let { return Result.Failure(it) }
        // Both values go out trimmed, the same strings the checks accepted.
        return authRepository.verifyOtp(email.trim(), otp.trim())
    }
}
