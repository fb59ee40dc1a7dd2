/*
 * Hands the link the browser returned to the sign-in repository unchanged; the URL is not checked
 * here.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.values.Result

class LoginByUrlUseCase(
    private val authRepository: AuthRepository,
) {
    suspend operator fun invoke(url: String): Result<Unit> = authRepository.loginByUrl(url)
}
