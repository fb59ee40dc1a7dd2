/*
 * Holds the general settings screen's state and turns each SettingsEvent into either a local state
 * change or a persisted update. load reads the app version, theme, user config and local config
 * one after another in a single coroutine. Each failed read is reported while the other reads
 * still apply. A theme change is saved first, then written to state and broadcast on the event
 * bus. User-config toggles are saved and then followed by a full reload, while the bubble toggle
 * writes its new value straight into state. One-off messages go out through effect.
 */
package com.almefen.flow.core.presentation.features.setting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.auth.usecases.ClearHistoryUseCase
import com.almefen.flow.core.domain.config.entity.ThemeMode
import com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateUserConfigUseCase
import com.almefen.flow.core.domain.events.DomainEvent
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.theme.GetThemeUseCase
import com.almefen.flow.core.domain.theme.SaveThemeUseCase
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

/**
 * These defaults are what the screen shows until load finishes, and they stay in place for any
 * read that fails. For example, bubbleEnabled stays true if the local config cannot be read.
 */
data class SettingsState(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val interactionSounds: Boolean = true,
    val privacyMode: Boolean = false,
    val bubbleEnabled: Boolean = true,
    val appVersion: String = "",
    val showClearHistoryDialog: Boolean = false,
    val isLoading: Boolean = false,
)

sealed interface SettingsEvent {
    data object LoadSettings : SettingsEvent
    data class ChangeTheme(val mode: ThemeMode) : SettingsEvent
    data object ToggleInteractionSounds : SettingsEvent
    data object TogglePrivacyMode : SettingsEvent
    data object ToggleBubble : SettingsEvent
    data object ShowClearHistoryDialog : SettingsEvent
    data object HideClearHistoryDialog : SettingsEvent
    data object ClearHistory : SettingsEvent
}

sealed interface SettingsEffect {
    data class ShowMessage(val message: String) : SettingsEffect
}

/** General settings: theme, sounds, privacy mode, the bubble, and clearing the history. */
class SettingsViewModel(
    private val getUserConfigUseCase: GetUserConfigUseCase,
    private val updateUserConfigUseCase: UpdateUserConfigUseCase,
    private val clearHistoryUseCase: ClearHistoryUseCase,
    private val getEnvConfigUseCase: GetEnvConfigUseCase,
    private val getThemeUseCase: GetThemeUseCase,
    private val saveThemeUseCase: SaveThemeUseCase,
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val updateLocalConfigUseCase: UpdateLocalConfigUseCase,
    private val eventBus: EventBus,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(SettingsState())
    val state: StateFlow<SettingsState> = _state.asStateFlow()
    /**
     * Up to four effects can wait for a slow collector before emit suspends. There is no replay,
     * so an effect emitted while nothing collects is lost.
     */
    private val _effect = MutableSharedFlow<SettingsEffect>(extraBufferCapacity = 4)
    val effect: SharedFlow<SettingsEffect> = _effect.asSharedFlow()
    /**
     * Each launch below takes this handler, so an exception thrown inside a launched coroutine
     * goes to it instead of escaping viewModelScope.
     */
    private val errorHandler = errorHandlingFactory.handler()

    fun onEvent(event: SettingsEvent) {
        when (event) {
            // Each LoadSettings starts a new load coroutine; a load already running is not
            // cancelled.
            SettingsEvent.LoadSettings -> load()
            is SettingsEvent.ChangeTheme -> changeTheme(event.mode)
            // The toggles pass a transform rather than a fixed value, so the flip is applied to
            // the UserConfig the use case hands to the block, not to this screen's state.
            SettingsEvent.ToggleInteractionSounds -> updateUser { it.copy(interactionSounds = !it.interactionSounds) }
            SettingsEvent.TogglePrivacyMode -> updateUser { it.copy(privacyMode = !it.privacyMode) }
            SettingsEvent.ToggleBubble -> toggleBubble()
            // Dialog visibility lives only in screen state and is never persisted.
            SettingsEvent.ShowClearHistoryDialog -> _state.update { it.copy(showClearHistoryDialog = true) }
            SettingsEvent.HideClearHistoryDialog -> _state.update { it.copy(showClearHistoryDialog = false) }
            SettingsEvent.ClearHistory -> clearHistory()
        }
    }

    private fun load() {
        viewModelScope.launch(errorHandler) {
            // appVersion is set in the same update that turns isLoading on, before any of the
            // fallible reads.
            _state.update { it.copy(isLoading = true, appVersion = getEnvConfigUseCase().appVersion) }
            // Each read handles its own Failure, so one failed read does not stop the next from
            // running.
            when (val theme = getThemeUseCase()) {
                is Result.Success -> _state.update { it.copy(themeMode = theme.data) }
                is Result.Failure -> errorReporter.report(theme.error)
            }
            when (val user = getUserConfigUseCase()) {
                is Result.Success -> _state.update {
                    it.copy(interactionSounds = user.data.interactionSounds, privacyMode = user.data.privacyMode)
                }
                is Result.Failure -> errorReporter.report(user.error)
            }
            when (val local = getLocalConfigUseCase()) {
                is Result.Success -> _state.update { it.copy(bubbleEnabled = local.data.bubbleEnabled) }
                is Result.Failure -> errorReporter.report(local.error)
            }
            _state.update { it.copy(isLoading = false) }
        }
    }

    private fun changeTheme(mode: ThemeMode) {
        viewModelScope.launch(errorHandler) {
            // State and the event bus change only after the save succeeds. On failure, themeMode
            // keeps its previous value.
            when (val result = saveThemeUseCase(mode)) {
                is Result.Success -> {
                    _state.update { it.copy(themeMode = mode) }
                    // Other listeners learn of the new theme through this domain event, not
                    // through this screen's state.
                    eventBus.emit(DomainEvent.ChangeTheme(mode))
                }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    private fun updateUser(block: (com.almefen.flow.core.domain.config.entity.UserConfig) -> com.almefen.flow.core.domain.config.entity.UserConfig) {
        viewModelScope.launch(errorHandler) {
            // On success load runs again in its own coroutine, so the state shows the stored
            // values and isLoading turns on and off once more.
            when (val result = updateUserConfigUseCase(block)) {
                is Result.Success -> load()
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    private fun toggleBubble() {
        // The new value comes from the screen state before launching: bubbleEnabled true gives
        // enabled false. On success it is written into state directly, with no reload.
        val enabled = !_state.value.bubbleEnabled
        viewModelScope.launch(errorHandler) {
            when (val result = updateLocalConfigUseCase { it.copy(bubbleEnabled = enabled) }) {
                is Result.Success -> _state.update { it.copy(bubbleEnabled = enabled) }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    private fun clearHistory() {
        viewModelScope.launch(errorHandler) {
            // The dialog closes before the clear runs, so it stays closed even when clearing
            // fails.
            _state.update { it.copy(showClearHistoryDialog = false) }
            // On success the message goes out as an effect; on failure only the error is reported.
            when (val result = clearHistoryUseCase()) {
                is Result.Success -> _effect.emit(SettingsEffect.ShowMessage("History cleared"))
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }
}
