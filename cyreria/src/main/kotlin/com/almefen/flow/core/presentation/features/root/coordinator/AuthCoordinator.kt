/*
 * Watches the sign-in status from start-up and announces each change twice: as an Effect on its
 * own flow and as UserLoggedIn or UserLoggedOut on the event bus. Initialize starts the watch in a
 * scope of its own on the io context. cleanup cancels that watch but leaves the scope usable for a
 * later Initialize.
 */
package com.almefen.flow.core.presentation.features.root.coordinator

import com.almefen.flow.core.domain.auth.events.AuthEventHandler
import com.almefen.flow.core.domain.auth.usecases.GetAuthStatusUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.UserLoggedIn
import com.almefen.flow.core.domain.events.UserLoggedOut
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Follows the sign-in state for the whole app: tells the lifecycle manager (hotkeys on/off) and the
 * event bus when the user logs in or out.
 */
class AuthCoordinator(
    private val eventBus: EventBus,
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val authEventHandler: AuthEventHandler,
    private val logoutUseCase: LogoutUseCase,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
    coroutineContextProvider: CoroutineContextProvider,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope. cancelChildren in
     * cleanup stops the work without ending the scope.
     */
    private val scope = CoroutineScope(coroutineContextProvider.io + SupervisorJob())
    private val errorHandler = errorHandlingFactory.handler()

    /**
     * replay = 1 lets a subscriber that arrives late still get the latest LoggedIn or LoggedOut.
     * The buffer of eight lets emit return without waiting for slow collectors until it fills.
     */
    private val _effect = MutableSharedFlow<Effect>(replay = 1, extraBufferCapacity = 8)
    val effect: SharedFlow<Effect> = _effect.asSharedFlow()

    fun onEvent(event: Event) {
        when (event) {
            Event.Initialize -> initialize()
        }
    }

    private fun initialize() {
        scope.launch(errorHandler) {
            // distinctUntilChanged means only changes are announced, though the first value always
            // is. The Effect is emitted before the bus event.
            getAuthStatusUseCase().distinctUntilChanged().collect { loggedIn ->
                if (loggedIn) {
                    _effect.emit(Effect.LoggedIn)
                    eventBus.emit(UserLoggedIn)
                } else {
                    _effect.emit(Effect.LoggedOut)
                    eventBus.emit(UserLoggedOut)
                }
            }
        }
    }

    fun cleanup() {
        scope.coroutineContext.cancelChildren()
    }

    sealed interface Event {
        data object Initialize : Event
    }

    sealed interface Effect {
        data object LoggedIn : Effect
        data object LoggedOut : Effect
    }
}
