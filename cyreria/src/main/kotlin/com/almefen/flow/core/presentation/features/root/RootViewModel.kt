/*
 * Decides the top-level screen and publishes it both in state and as NavigateTo effects. After
 * Initialize, three collectors feed one navigate path: sign-in status changes, UserLoggedOut
 * events from the bus, and login deep links. The signed-in start screen comes from the local
 * config's onboarded flag.
 */
package com.almefen.flow.core.presentation.features.root

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.auth.usecases.GetAuthStatusUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.UserLoggedOut
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.navigation.DeeplinkManager
import com.almefen.flow.core.presentation.navigation.Destination
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class RootState(
    /** Splash until the sign-in state is known. */
    val destination: Destination.Root = Destination.Root.Splash,
)

sealed interface RootEvent {
    data object Initialize : RootEvent
}

sealed interface RootEffect {
    data class NavigateTo(val destination: Destination.Root) : RootEffect
}

/**
 * The top of the navigation: splash, then login when signed out, onboarding on the first run on
 * this machine, otherwise the main screen. A signed-out user is sent back to login, and a
 * login-callback deep link opens login with its URL.
 */
class RootViewModel(
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val eventBus: EventBus,
    private val errorReporter: ErrorReporter,
    private val deeplinkManager: DeeplinkManager,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(RootState())
    val state: StateFlow<RootState> = _state.asStateFlow()
    /**
     * There is no replay, so a NavigateTo emitted while nothing collects is not delivered later.
     * The state still holds the destination.
     */
    private val _effect = MutableSharedFlow<RootEffect>(extraBufferCapacity = 4)
    val effect: SharedFlow<RootEffect> = _effect.asSharedFlow()
    private val errorHandler = errorHandlingFactory.handler()
    /**
     * Guards initialize so that repeated Initialize events do not start a second set of
     * collectors.
     */
    private var initialized = false

    fun onEvent(event: RootEvent) {
        when (event) {
            RootEvent.Initialize -> initialize()
        }
    }

    private fun initialize() {
        if (initialized) return
        initialized = true
        viewModelScope.launch(errorHandler) {
            // distinctUntilChanged skips repeated status values. For example, true while at Splash
            // with an onboarded config leads to Main, and a later true after leaving Splash is
            // ignored. A false always leads to Login.
            getAuthStatusUseCase().distinctUntilChanged().collect { loggedIn ->
                val destination = if (loggedIn) startDestination() else Destination.Root.Login()
                // A signed-in user who is already past the splash stays where they are.
                if (!loggedIn || _state.value.destination == Destination.Root.Splash) navigate(destination)
            }
        }
        viewModelScope.launch(errorHandler) {
            // Sends the user to Login on every UserLoggedOut event, even when the status flow has
            // not changed.
            eventBus.events.filterIsInstance<UserLoggedOut>().collect { navigate(Destination.Root.Login()) }
        }
        viewModelScope.launch(errorHandler) {
            // Only deep links that are Login destinations are taken by this collector. The link is
            // consumed before navigating so that it is not handled a second time.
            deeplinkManager.event.filterNotNull().filterIsInstance<Destination.Root.Login>().collect { login ->
                deeplinkManager.consume()
                navigate(login)
            }
        }
    }

    /**
     * A config read failure is reported and falls back to Onboarding rather than Main.
     */
    private suspend fun startDestination(): Destination.Root =
        when (val config = getLocalConfigUseCase()) {
            is Result.Success -> if (config.data.onboarded) Destination.Root.Main else Destination.Root.Onboarding
            is Result.Failure -> {
                errorReporter.report(config.error)
                Destination.Root.Onboarding
            }
        }

    private suspend fun navigate(destination: Destination.Root) {
        // State is updated before the effect is emitted, so a collector reacting to NavigateTo
        // already sees the same destination in state.
        _state.update { it.copy(destination = destination) }
        _effect.emit(RootEffect.NavigateTo(destination))
    }
}
