/*
 * Authentication against Supabase Auth. Sign-in events come from the client's session status, and
 * each sign-up, sign-in, code, password and callback call goes through auth(), which turns a
 * refusal of credentials into InvalidCredentials. logout() and deleteAccount() use runSafely
 * directly and also wipe the local database after signing out.
 */
package com.almefen.flow.core.data.auth.repositories

import com.almefen.flow.core.data.auth.mappers.toDomain
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.utils.isInvalidCredentialsError
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.auth.entities.UserInfo
import com.almefen.flow.core.domain.auth.events.AuthEvent
import com.almefen.flow.core.domain.auth.providers.AuthProviderData
import com.almefen.flow.core.domain.auth.providers.AuthProviderType
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.parseSessionFromFragment
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.providers.builtin.IDToken
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.functions.functions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Sign-in through Supabase Auth. Signing out (and deleting the account) also empties the local
 * database, so the next user starts clean.
 */
class DefaultAuthRepository(
    private val supabase: SupabaseClient,
    private val database: AppDatabase,
) : AuthRepository {
    /**
     * Initializing, and an authenticated session that carries no user, both give null, so
     * collectors can tell "not known yet" apart from SignedOut.
     */
    override fun observeAuthEvents(): Flow<AuthEvent?> = supabase.auth.sessionStatus.map {
        when (it) {
            is SessionStatus.Authenticated -> AuthEvent.SignedIn(it.session.user?.toDomain() ?: return@map null)
            is SessionStatus.NotAuthenticated, is SessionStatus.RefreshFailure -> AuthEvent.SignedOut
            is SessionStatus.Initializing -> null
        }
    }

    /**
     * Reads the client's current session; with no session the result is UserNotLoggedIn.
     */
    override suspend fun getCurrentUser(): Result<UserInfo> =
        supabase.auth.currentUserOrNull()?.let { Result.Success(it.toDomain()) } ?: Result.Failure(AuthError.UserNotLoggedIn)

    override suspend fun signUpWithEmail(email: String, password: String): Result<Unit> = auth {
        supabase.auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
    }

    override suspend fun signInWithEmail(email: String, password: String): Result<Unit> = auth {
        supabase.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    override suspend fun verifyOtp(email: String, token: String): Result<Unit> = auth {
        supabase.auth.verifyEmailOtp(type = OtpType.Email.EMAIL, email = email, token = token)
    }

    override suspend fun resendOtp(email: String): Result<Unit> = auth {
        // Resends the code of type SIGNUP, the one sent when the account was created.
        supabase.auth.resendEmail(OtpType.Email.SIGNUP, email)
    }

    override suspend fun resetPasswordRequest(email: String, redirectUrl: String?): Result<Unit> = auth {
        supabase.auth.resetPasswordForEmail(email, redirectUrl)
    }

    override suspend fun updatePassword(password: String): Result<Unit> = auth {
        supabase.auth.updateUser { this.password = password }
    }

    /** Accepts a callback with a `code` query parameter (PKCE) or with the session in the fragment. */
    override suspend fun loginByUrl(url: String): Result<Unit> = auth {
        val code = url.substringAfter('?', "").substringBefore('#').split('&')
            .firstOrNull { it.startsWith("code=") }?.substringAfter("code=")
        if (code != null) {
            supabase.auth.exchangeCodeForSession(code)
        } else {
            // Without a code, the session tokens are read from the part after '#'. A URL without
            // '#' passes an empty fragment to the parser.
            supabase.auth.importSession(supabase.auth.parseSessionFromFragment(url.substringAfter('#', "")))
        }
    }

    override suspend fun signInWithProvider(data: AuthProviderData): Result<Unit> = auth {
        when (data.type) {
            // An ID token already obtained is exchanged directly, together with its nonce; without
            // one, the Google OAuth flow is started.
            AuthProviderType.Google -> if (data.idToken != null) {
                supabase.auth.signInWith(IDToken) {
                    idToken = data.idToken
                    provider = Google
                    nonce = data.nonce
                }
            } else {
                supabase.auth.signInWith(Google)
            }
        }
    }

    override suspend fun logout(): Result<Unit> = runSafely {
        // Signs out before clearing, so a failed sign-out leaves the local data in place.
        supabase.auth.signOut()
        database.clearAllData()
    }

    /** The server function `delete-account` removes the signed-in account and its data. */
    override suspend fun deleteAccount(): Result<Unit> = runSafely {
        // The account is deleted on the server first; if that throws, the user stays signed in and
        // the local data is kept.
        supabase.functions.invoke("delete-account")
        supabase.auth.signOut()
        database.clearAllData()
    }

    /** Runs a sign-in call; a refusal of the e-mail and password becomes InvalidCredentials. */
    private inline fun auth(block: () -> Unit): Result<Unit> {
        val result = runSafely(block)
        // Only an UnknownError failure carries a throwable to test; success and any other failure
        // are returned unchanged.
        val cause = ((result as? Result.Failure)?.error as? UnknownError)?.throwable
        return if (cause != null && isInvalidCredentialsError(cause)) Result.Failure(AuthError.InvalidCredentials) else result
    }
}
