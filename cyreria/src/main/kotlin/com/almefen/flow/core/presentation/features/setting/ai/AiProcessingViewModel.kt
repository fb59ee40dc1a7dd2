/*
 * Backs the AI processing settings screen by reading two stores, a user config and a local config,
 * into one AiProcessingState and writing changes back. Each UI event enters through onEvent. Every
 * change goes through updateUserSettings or updateLocalSettings, which saves the config and then
 * reloads both stores, so the state always mirrors what was stored rather than being edited in
 * place. While live transcription is on, four features are shown as off and their toggles are
 * refused with a toast sent through the one-shot effect flow.
 */
package com.almefen.flow.core.presentation.features.setting.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.audio.enums.SpeechToTextProvider
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.entity.UserConfig
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateUserConfigUseCase
import com.almefen.flow.core.domain.language.model.Language
import com.almefen.flow.core.domain.values.onFailure
import com.almefen.flow.core.domain.values.onSuccess
import com.almefen.flow.core.domain.values.zip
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

class AiProcessingViewModel(
    private val getUserConfigUseCase: GetUserConfigUseCase,
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val updateUserConfigUseCase: UpdateUserConfigUseCase,
    private val updateLocalConfigUseCase: UpdateLocalConfigUseCase,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory
) : ViewModel() {

    /**
     * Written only from inside this class. The dialog flag is the only field set directly; every
     * other field is refilled by loadSettings.
     */
    private val _state = MutableStateFlow(AiProcessingState())
    val state: StateFlow<AiProcessingState> = _state.asStateFlow()

    /**
     * Has no replay or buffer, so a toast emitted while nothing is collecting is dropped rather
     * than queued for a later collector.
     */
    private val _effect = MutableSharedFlow<AiProcessingEffect>()
    val effect: SharedFlow<AiProcessingEffect> = _effect.asSharedFlow()

    /**
     * Passed as the coroutine context element to the loading and saving coroutines; the toast-only
     * launches run without it.
     */
    private val errorHandler = errorHandlingFactory.handler()

    /**
     * Dispatches each event to one private handler. Toggle events carry no value, because the new
     * value is derived from the stored config inside the handler.
     */
    fun onEvent(event: AiProcessingEvent) {
        when (event) {
            AiProcessingEvent.LoadSettings -> loadSettings()
            // Speech-to-Text Provider
            is AiProcessingEvent.ChangeSpeechToTextProvider -> changeSpeechToTextProvider(event.provider)
            // Speaker Diarization
            AiProcessingEvent.ToggleSpeakerDiarization -> toggleSpeakerDiarization()
            // Smart Format
            AiProcessingEvent.ToggleSmartFormat -> toggleSmartFormat()
            // Translation
            AiProcessingEvent.ToggleTranslation -> toggleTranslation()
            is AiProcessingEvent.ChangeTranslationTargetLanguage -> changeTranslationTargetLanguage(event.language)
            // AI Enhancement
            AiProcessingEvent.ToggleAiEnhancement -> toggleAiEnhancement()
            // Live Transcription
            AiProcessingEvent.ToggleLiveTranscription -> toggleLiveTranscription()
            // Dialog
            AiProcessingEvent.ShowLanguageDialog -> showLanguageDialog()
            AiProcessingEvent.HideLanguageDialog -> hideLanguageDialog()
        }
    }

    /**
     * Shared by the four toggles that are blocked while live transcription is on. A coroutine is
     * needed because emit suspends.
     */
    private fun emitLiveTranscriptionBlockedToast() {
        viewModelScope.launch {
            _effect.emit(AiProcessingEffect.ShowToast("This feature is unavailable while Live Transcription is on"))
        }
    }

    /**
     * Both configs are fetched one after the other in the same coroutine. The combined result then
     * either replaces every settings field at once or only clears the loading flag.
     */
    private fun loadSettings() {
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoading = true) }

            val userConfigResult = getUserConfigUseCase()
            val localConfigResult = getLocalConfigUseCase()

            // The success branch destructures both configs. The failure branch receives a single
            // error.
            zip(userConfigResult, localConfigResult)
                .onSuccess { (userConfig, localConfig) ->
                    val live = localConfig.liveTranscription
                    // Forced values are display-only and are never saved. For example, with live
                    // transcription on and a stored smartFormat of true, the state shows false,
                    // and the stored true shows up again once live transcription is turned off and
                    // settings reload.
                    _state.update {
                        it.copy(
                            speechToTextProvider = userConfig.speechToTextProvider,
                            // Show forced-off values for blocked features while live is ON
                            smartFormat = if (live) false else localConfig.smartFormat,
                            enableSpeakerDiarization = if (live) false else userConfig.enableSpeakerDiarization,
                            enableTranslation = if (live) false else localConfig.enableTranslation,
                            translationTargetLanguage = userConfig.translationTargetLanguage,
                            aiEnhancement = if (live) false else localConfig.aiEnhancement,
                            liveTranscription = live,
                            isLoading = false
                        )
                    }
                }
                .onFailure { error ->
                    _state.update { it.copy(isLoading = false) }
                    // The previous settings stay in the state, so the screen keeps its last loaded
                    // values after a failed load.
                    errorReporter.report(error)
                }
        }
    }

    // ============ Speech-to-Text Provider ============

    private fun changeSpeechToTextProvider(provider: SpeechToTextProvider) {
        updateUserSettings { config -> config.copy(speechToTextProvider = provider) }
    }

    // ============ Translation Target Language ============

    private fun changeTranslationTargetLanguage(language: Language) {
        updateUserSettings { config -> config.copy(translationTargetLanguage = language) }
    }

    // ============ Speaker Diarization ============

    private fun toggleSpeakerDiarization() {
        // Checks the displayed state rather than the stored config. Because load forces this
        // feature off only while live is on, a toggle that passes this check flips a value that
        // matches what the user sees.
        if (_state.value.liveTranscription) {
            emitLiveTranscriptionBlockedToast()
            return
        }
        updateUserSettings { config ->
            config.copy(enableSpeakerDiarization = !config.enableSpeakerDiarization)
        }
    }

    // ============ Smart Format ============

    private fun toggleSmartFormat() {
        if (_state.value.liveTranscription) {
            emitLiveTranscriptionBlockedToast()
            return
        }
        updateLocalSettings { config ->
            config.copy(smartFormat = !config.smartFormat)
        }
    }

    // ============ Translation ============

    private fun toggleTranslation() {
        if (_state.value.liveTranscription) {
            emitLiveTranscriptionBlockedToast()
            return
        }
        updateLocalSettings { config ->
            config.copy(enableTranslation = !config.enableTranslation)
        }
    }

    // ============ AI Enhancement ============

    private fun toggleAiEnhancement() {
        if (_state.value.liveTranscription) {
            emitLiveTranscriptionBlockedToast()
            return
        }
        updateLocalSettings { config ->
            config.copy(aiEnhancement = !config.aiEnhancement)
        }
    }

    // ============ Live Transcription ============

    private fun toggleLiveTranscription() {
        // Captured from the state before saving, because the update below flips the stored config
        // value rather than this one.
        val isEnabling = !_state.value.liveTranscription

        // No guard here, so live transcription can always be switched in either direction.
        updateLocalSettings { config ->
            config.copy(liveTranscription = !config.liveTranscription)
        }

        // Launched right after the save is started and does not wait for it to succeed. Only
        // switching on gets a toast.
        if (isEnabling) {
            viewModelScope.launch {
                _effect.emit(AiProcessingEffect.ShowToast("Live Transcription is on \u2014 AI Enhancement, Smart Formatting, and other features are paused"))
            }
        }
    }

    // ============ Helper Functions ============

    private fun updateUserSettings(update: (UserConfig) -> UserConfig) {
        // Sets loading first so the screen can show progress while the save runs.
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoading = true) }

            // The lambda receives the current stored UserConfig and returns the replacement, so
            // callers express changes as a copy with one field altered.
            updateUserConfigUseCase(update)
                .onSuccess {
                    // Starts a separate load coroutine, and that load clears isLoading. The
                    // loading flag therefore stays true until the reload finishes, not just until
                    // the save does.
                    loadSettings()
                }
                .onFailure { error ->
                    _state.update { it.copy(isLoading = false) }
                    errorReporter.report(error)
                }
        }
    }

    /**
     * Mirrors updateUserSettings for LocalConfig, which holds smart format, translation toggle, AI
     * enhancement and live transcription.
     */
    private fun updateLocalSettings(update: (LocalConfig) -> LocalConfig) {
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoading = true) }

            updateLocalConfigUseCase(update)
                .onSuccess {
                    loadSettings()
                }
                .onFailure { error ->
                    _state.update { it.copy(isLoading = false) }
                    errorReporter.report(error)
                }
        }
    }

    // ============ Dialog Management ============

    private fun showLanguageDialog() {
        // Changed directly without any save or reload, so the dialog flag is kept across reloads
        // because loadSettings copies the existing state.
        _state.update { it.copy(showLanguageDialog = true) }
    }

    private fun hideLanguageDialog() {
        _state.update { it.copy(showLanguageDialog = false) }
    }
}
