package com.almefen.flow.core.domain.auth.events

import kotlinx.coroutines.flow.Flow

/**
 * Session changes as they happen; null while the session is still unknown.
 */
interface AuthEventHandler {
    suspend fun listen(): Flow<AuthEvent?>
}
