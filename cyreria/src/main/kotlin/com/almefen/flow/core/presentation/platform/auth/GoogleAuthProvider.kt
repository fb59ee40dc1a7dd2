/*
 * Reports the Google provider type and answers sign-in and sign-out at once with successes,
 * without any account interaction.
 */
package com.almefen.flow.core.presentation.platform.auth

import com.almefen.flow.core.domain.auth.providers.AuthProvider
import com.almefen.flow.core.domain.auth.providers.AuthProviderData
import com.almefen.flow.core.domain.auth.providers.AuthProviderType
import com.almefen.flow.core.domain.values.Result

class GoogleAuthProvider : AuthProvider {
    override val type: AuthProviderType get() = AuthProviderType.Google

    override suspend fun signIn(): Result<AuthProviderData> {
        // The returned data holds only the provider type, with no user or token details.
        return Result.Success(AuthProviderData(type))
    }

    override suspend fun signOut(): Result<Unit> {
        return Result.Success(Unit)
    }
}
