/*
 * Pulls the signed-in user's profile from the server into the local copy, as one of the program's
 * Synchronizable tasks. It reads the current account, fetches the server profile by that account
 * id and overwrites the local copy with it. It never writes to the server, so local-only changes
 * are replaced whenever a server profile exists, and it fails when no one is signed in.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.values.Result

class SyncUserUseCase(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
) : Synchronizable {
    /** Replaces the local profile with the server's; a missing server profile changes nothing. */
    override suspend fun sync(): Result<Unit> =
        authRepository.getCurrentUser().flatMap { info ->
            userRepository.fetch(info.id).flatMap { remote ->
                remote?.let { userRepository.saveLocal(it) } ?: Result.Success(Unit)
            }
        }
}
