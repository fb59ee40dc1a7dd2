package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.values.Result

class GetUserIdUseCase(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
) {
    /** The id of the signed-in user's profile row (not the sign-in account id). */
    suspend operator fun invoke(): Result<String> =
        GetUserUseCase(authRepository, userRepository)().map { it.id }
}
