/*
 * Signs in through an outside identity provider in two stages: the provider of the requested type
 * runs its own sign-in, then the token data it returns opens this program's session.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.providers.AuthProviderResolver
import com.almefen.flow.core.domain.auth.providers.AuthProviderType
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.values.IdProviderError
import com.almefen.flow.core.domain.values.Result

class LoginWithProviderUseCase(
    private val authRepository: AuthRepository,
    private val authProviderResolver: AuthProviderResolver,
) {
    /** The provider signs the user in first; its answer then opens the session. */
    suspend operator fun invoke(type: AuthProviderType): Result<Unit> {
        // An unregistered type fails with ProviderNotFound before any provider or repository is
        // touched; if several providers share a type, the first registered one is used.
        val provider = authProviderResolver.resolve(type)
            ?: return Result.Failure(IdProviderError.ProviderNotFound)
        // The repository is reached only when the provider's sign-in succeeds; a provider failure
        // is returned as it is.
        return provider.signIn().flatMap { data -> authRepository.signInWithProvider(data) }
    }
}
