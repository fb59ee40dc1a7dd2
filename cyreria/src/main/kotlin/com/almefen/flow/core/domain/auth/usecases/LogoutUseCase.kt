/*
 * Ends the session, then tells the rest of the program through the event bus.
 */
package com.almefen.flow.core.domain.auth.usecases

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.UserLoggedOut
import com.almefen.flow.core.domain.values.Result

/**
 * The emit runs only after logout returns, so subscribers reacting to UserLoggedOut find the
 * session already ended.
 */
class LogoutUseCase(
    private val eventBus: EventBus,
    private val authRepository: AuthRepository,
) {
    /** Announces the logout only when it worked. */
    suspend operator fun invoke(): Result<Unit> =
        authRepository.logout().onSuccess { eventBus.emit(UserLoggedOut) }
}
