/*
 * Backs the account page: the user is loaded into AccountState, and logout and account deletion
 * run their use cases and, on success, emit a one-shot LoggedOut effect for the screen to act on.
 * Deletion takes two steps: ShowDeleteConfirmation only raises the confirmation flag, and
 * DeleteAccount hides it and runs the deletion with isDeleting set. AccountTracker sends a
 * button-click analytics event before each of the two use cases runs, so clicks are counted
 * whether or not the call succeeds.
 */
package com.almefen.flow.core.presentation.features.setting.pages.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.analytics.AnalyticsEvent
import com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher
import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.usecases.DeleteAccountUseCase
import com.almefen.flow.core.domain.auth.usecases.GetUserUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory

/** Analytics of the account page (same dispatcher as LoginTracker). */
@Factory
class AccountTracker(
    private val analyticsDispatcher: AnalyticsEventDispatcher,
) {
    /**
     * Both events carry the screen name from SCREEN, so they differ only in the button name.
     */
    fun trackLogout() = analyticsDispatcher.trackEvent(AnalyticsEvent.ButtonClick("logout", SCREEN))

    fun trackDeleteAccount() = analyticsDispatcher.trackEvent(AnalyticsEvent.ButtonClick("delete_account", SCREEN))

    private companion object {
        const val SCREEN = "account"
    }
}

data class AccountState(
    val user: User? = null,
    val isLoading: Boolean = false,
    val showDeleteConfirmation: Boolean = false,
    val isDeleting: Boolean = false,
)

sealed interface AccountEvent {
    data object LoadUser : AccountEvent
    data object Logout : AccountEvent
    data object ShowDeleteConfirmation : AccountEvent
    data object HideDeleteConfirmation : AccountEvent
    data object DeleteAccount : AccountEvent
}

sealed interface AccountEffect {
    /** Logged out or account deleted: the app goes back to the login screen. */
    data object LoggedOut : AccountEffect
}

class AccountViewModel(
    private val getUserUseCase: GetUserUseCase,
    private val logoutUseCase: LogoutUseCase,
    private val deleteAccountUseCase: DeleteAccountUseCase,
    private val tracker: AccountTracker,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(AccountState())
    val state: StateFlow<AccountState> = _state.asStateFlow()
    /**
     * Effects are not replayed: with no collector subscribed, an emitted LoggedOut is dropped, and
     * the single buffer slot lets emit return without waiting for a slow collector.
     */
    private val _effect = MutableSharedFlow<AccountEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<AccountEffect> = _effect.asSharedFlow()
    private val errorHandler = errorHandlingFactory.handler()

    fun onEvent(event: AccountEvent) {
        when (event) {
            AccountEvent.LoadUser -> loadUser()
            AccountEvent.Logout -> logout()
            // Only a flag; nothing is deleted until DeleteAccount.
            AccountEvent.ShowDeleteConfirmation -> _state.update { it.copy(showDeleteConfirmation = true) }
            AccountEvent.HideDeleteConfirmation -> _state.update { it.copy(showDeleteConfirmation = false) }
            AccountEvent.DeleteAccount -> deleteAccount()
        }
    }

    private fun loadUser() {
        viewModelScope.launch(errorHandler) {
            // isLoading is cleared in both branches, and user keeps its old value on failure.
            _state.update { it.copy(isLoading = true) }
            when (val result = getUserUseCase()) {
                is Result.Success -> _state.update { it.copy(user = result.data, isLoading = false) }
                is Result.Failure -> {
                    _state.update { it.copy(isLoading = false) }
                    errorReporter.report(result.error)
                }
            }
        }
    }

    private fun logout() {
        viewModelScope.launch(errorHandler) {
            tracker.trackLogout()
            when (val result = logoutUseCase()) {
                is Result.Success -> _effect.emit(AccountEffect.LoggedOut)
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    private fun deleteAccount() {
        viewModelScope.launch(errorHandler) {
            tracker.trackDeleteAccount()
            // The confirmation is closed before the call starts, and isDeleting stays true until
            // the call returns.
            _state.update { it.copy(isDeleting = true, showDeleteConfirmation = false) }
            when (val result = deleteAccountUseCase()) {
                is Result.Success -> {
                    // user is cleared before the effect is emitted, so state no longer holds the
                    // deleted user when the screen reacts.
                    _state.update { it.copy(isDeleting = false, user = null) }
                    _effect.emit(AccountEffect.LoggedOut)
                }
                is Result.Failure -> {
                    // On failure the user stays and no effect is emitted.
                    _state.update { it.copy(isDeleting = false) }
                    errorReporter.report(result.error)
                }
            }
        }
    }
}
