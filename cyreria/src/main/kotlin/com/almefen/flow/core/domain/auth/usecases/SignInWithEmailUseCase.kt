/*
 * Email sign-in: both fields pass the shared credential checks, then the trimmed email and the
 * password as typed go to the sign-in repository.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.values.Result

class SignInWithEmailUseCase(
    private val authRepository: AuthRepository,
) {
    /** Checks the input first; nothing is sent when it is invalid. */
    suspend operator fun invoke(email: String, password: String): Result<Unit> {
        validateEmail(email)?.let { return Result.Failure(it) }
        // The email is checked first, so when both fields are bad only InvalidEmail is returned.
        validatePassword(password)?.let { return Result.Failure(it) }
        // Only the email is trimmed; the password keeps any spaces.
        return authRepository.signInWithEmail(email.trim(), password)
    }
}
