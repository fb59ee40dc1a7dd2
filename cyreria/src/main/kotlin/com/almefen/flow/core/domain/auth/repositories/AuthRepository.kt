package com.almefen.flow.core.domain.auth.repositories

import com.almefen.flow.core.domain.auth.entities.UserInfo
import com.almefen.flow.core.domain.auth.events.AuthEvent
import com.almefen.flow.core.domain.auth.providers.AuthProviderData
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow

/**
 * The sign-in service: the session of the person using the program.
 */
interface AuthRepository {
    /** Session changes; null while the session is still being restored. */
    fun observeAuthEvents(): Flow<AuthEvent?>

    /** The signed-in account, or AuthError.UserNotLoggedIn. */
    suspend fun getCurrentUser(): Result<UserInfo>

    suspend fun signUpWithEmail(email: String, password: String): Result<Unit>

    suspend fun signInWithEmail(email: String, password: String): Result<Unit>

    suspend fun verifyOtp(email: String, token: String): Result<Unit>

    suspend fun resendOtp(email: String): Result<Unit>

    suspend fun resetPasswordRequest(email: String, redirectUrl: String?): Result<Unit>

    suspend fun updatePassword(password: String): Result<Unit>

    /** Completes a sign-in from the link the browser hands back (login callback deep link). */
    suspend fun loginByUrl(url: String): Result<Unit>

    suspend fun signInWithProvider(data: AuthProviderData): Result<Unit>

    suspend fun logout(): Result<Unit>

    suspend fun deleteAccount(): Result<Unit>
}
