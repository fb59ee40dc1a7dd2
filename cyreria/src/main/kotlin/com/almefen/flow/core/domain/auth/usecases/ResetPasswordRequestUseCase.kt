package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.values.Result

class ResetPasswordRequestUseCase(
    private val authRepository: AuthRepository,
) {
    /** [redirectUrl]: where the mailed link sends the browser (the app's login callback). */
    suspend operator fun invoke(email: String, redirectUrl: String? = null): Result<Unit> {
        validateEmail(email)?.let { return Result.Failure(it) }
        return authRepository.resetPasswordRequest(email.trim(), redirectUrl)
    }
}
