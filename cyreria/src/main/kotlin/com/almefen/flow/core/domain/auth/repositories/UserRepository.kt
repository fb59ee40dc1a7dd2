package com.almefen.flow.core.domain.auth.repositories

import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.values.Result

/**
 * The user's profile row, kept on the server with a copy on this machine.
 */
interface UserRepository {
    /** The stored profile of the account [authId], or null when there is none. */
    suspend fun get(authId: String): Result<User?>

    /** The profile as the server has it, or null when there is none. */
    suspend fun fetch(authId: String): Result<User?>

    /** Saves on the server and on this machine. */
    suspend fun save(user: User): Result<Unit>

    /** Saves on this machine only. */
    suspend fun saveLocal(user: User): Result<Unit>

    /** Deletes the signed-in user's transcription history. */
    suspend fun clearHistory(): Result<Unit>
}
