package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.events.AuthEvent
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

class GetAuthStatusUseCase(
    private val authRepository: AuthRepository,
) {
    /** true while someone is signed in; the unknown state at start is skipped. */
    operator fun invoke(): Flow<Boolean> = authRepository.observeAuthEvents()
        .filterNotNull()
        .map { it is AuthEvent.SignedIn }
}
