package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.generateUuid

class EnsureUserExistsUseCase(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
) {
    /**
     * Creates the profile of a newly signed-in account, taking the server's copy when there is
     * one, so a second sign-in never makes a second profile.
     */
    suspend operator fun invoke(): Result<Unit> =
        authRepository.getCurrentUser().flatMap { info ->
            userRepository.fetch(info.id).flatMap { existing ->
                if (existing != null) {
                    userRepository.saveLocal(existing)
                } else {
                    userRepository.save(User(id = generateUuid(), authId = info.id, email = info.email.orEmpty()))
                }
            }
        }
}
