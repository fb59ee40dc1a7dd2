/*
 * Looks up the profile of whoever is signed in. The sign-in account is read first, and its id keys
 * the profile lookup, so the returned User's own id differs from that account id. A missing
 * session fails before the profile store is read.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.domain.values.Result

class GetUserUseCase(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
) {
    /** The signed-in user's profile; AuthError.UserNotFound when the account has none yet. */
    suspend operator fun invoke(): Result<User> =
        authRepository.getCurrentUser().flatMap { info ->
            userRepository.get(info.id).flatMap { user ->
                user?.let { Result.Success(it) } ?: Result.Failure(AuthError.UserNotFound)
            }
        }
}
