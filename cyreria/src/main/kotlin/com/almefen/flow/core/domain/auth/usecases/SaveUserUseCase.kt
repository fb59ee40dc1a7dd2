/*
 * Passes a User straight to UserRepository.save and returns that Result unchanged, with no
 * validation or mapping of its own.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.values.Result

class SaveUserUseCase(
    private val userRepository: UserRepository
) {

    suspend operator fun invoke(user: User): Result<Unit> {
        return userRepository.save(user)
    }
}
