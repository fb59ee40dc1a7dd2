/*
 * Turns the Supabase session status stream into domain auth events for listeners. Each status
 * emission maps to SignedIn carrying the mapped user info, to SignedOut, or to null. Koin creates
 * the handler from the shared client.
 */
package com.almefen.flow.core.data.auth.events

import com.almefen.flow.core.data.auth.mappers.toDomain
import com.almefen.flow.core.domain.auth.events.AuthEvent
import com.almefen.flow.core.domain.auth.events.AuthEventHandler
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.status.SessionStatus.Authenticated
import io.github.jan.supabase.auth.status.SessionStatus.NotAuthenticated
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class DefaultAuthEventHandler(
    private val supabase: SupabaseClient
) : AuthEventHandler {
    /**
     * RefreshFailure is reported as SignedOut, so a dropped connection looks the same as a logout to
     * listeners.
     */
    override suspend fun listen(): Flow<AuthEvent?> {
        // map is lazy, so no status is read until the caller collects. Null is emitted while
        // initializing and for an authenticated session without a user, so collectors have to skip
        // nulls rather than treat them as sign-out.
        return supabase.auth.sessionStatus.map {
            // The when is used as a value and has no else branch, so a new SessionStatus subtype
            // stops compilation until it is mapped here.
            when (it) {
                is NotAuthenticated -> AuthEvent.SignedOut
                is SessionStatus.RefreshFailure -> AuthEvent.SignedOut
                is SessionStatus.Initializing -> null
                is Authenticated -> it.session.user?.let { user ->
                    AuthEvent.SignedIn(userInfo = user.toDomain())
                }
            }
        }
    }
}
