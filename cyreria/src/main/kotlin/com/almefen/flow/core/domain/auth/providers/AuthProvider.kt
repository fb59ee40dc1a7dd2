package com.almefen.flow.core.domain.auth.providers

import com.almefen.flow.core.domain.values.Result

/**
 * An outside identity provider (such as Google) that signs the user in on its own page.
 */
interface AuthProvider {
    val type: AuthProviderType

    suspend fun signIn(): Result<AuthProviderData>

    suspend fun signOut(): Result<Unit>
}

enum class AuthProviderType {
    Google,
}

/**
 * What a provider hands back; [idToken] and [nonce] are set when it signs in by token.
 */
data class AuthProviderData(
    val type: AuthProviderType,
    val idToken: String? = null,
    val nonce: String? = null,
)

/**
 * Finds the registered provider of a type.
 */
class AuthProviderResolver(private val providers: List<AuthProvider>) {
    fun resolve(type: AuthProviderType): AuthProvider? = providers.firstOrNull { it.type == type }
}
