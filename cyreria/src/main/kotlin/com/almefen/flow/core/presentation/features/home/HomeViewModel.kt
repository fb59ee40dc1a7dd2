/*
 * Holds the home screen's state, covering hold-key labels, transcription stats, the recording flag
 * and the bubble hint. It exposes that state as a read-only flow. A HomeEvent.Initialize starts
 * each loader and collector once in viewModelScope. All of them write through _state.update. Each
 * finalize event clears the recording flag and restarts the stats collector. ShowBubble only saves
 * the config, and the LocalConfigUpdated collector then turns that save into state.
 */
package com.almefen.flow.core.presentation.features.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.audio.usecase.ObserveTranscriptionStatsUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.LocalConfigUpdated
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.platform.audio.TranscriptionEvents
import com.almefen.flow.core.presentation.platform.keyboard.KeyNameResolver
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    private val transcriptionEvents: TranscriptionEvents,
    private val observeTranscriptionStatsUseCase: ObserveTranscriptionStatsUseCase,
    private val getTriggerHotkeysUseCase: GetTriggerHotkeysUseCase,
    private val errorReporter: ErrorReporter,
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val updateLocalConfigUseCase: UpdateLocalConfigUseCase,
    private val keyNameResolver: KeyNameResolver,
    private val eventBus: EventBus,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {
    /**
     * Every writer uses update with copy, so coroutines running side by side change only their own
     * fields and don't drop each other's changes.
     */
    private val _state = MutableStateFlow(HomeState())
    val state : StateFlow<HomeState> = _state.asStateFlow()

    /**
     * Passed into every launch in this class, so a coroutine that throws goes to this handler.
     */
    private val errorHandler = errorHandlingFactory.handler()

    /**
     * Without this guard, a second Initialize would start duplicate collectors, and every event
     * would then update state twice.
     */
    private var initialized = false

    fun onEvent(event: HomeEvent) {
        when (event) {
            is HomeEvent.Initialize -> initialize()
            is HomeEvent.ShowBubble -> showBubble()
        }
    }

    private fun initialize() {
        if (initialized) return

        // The flag is set before anything is launched, so a repeated Initialize stops at the check
        // even while the first loads are still running.
        initialized = true
        // Each call launches its own coroutine, so this order fixes when the loads start, not when
        // they finish.
        getHoldKey()
        getTranscriptionStats()
        observeGenerateTranscriptionEvents()
        observeFinalizeTranscriptionEvents()
        loadBubbleState()
        observeBubbleEnabled()
    }

    /**
     * Holds only the newest stats collector, whether initialize or a finalize event started it.
     */
    private var statsJob: Job? = null

    private fun getTranscriptionStats() {
        // The stats are observed; a reload replaces the running collector instead of adding one.
        statsJob?.cancel()
        statsJob = viewModelScope.launch(errorHandler) {
            // isLoading stays true until the first Success or Failure arrives, and any earlier
            // error message is cleared.
            _state.update { it.copy(isLoading = true, error = null) }
            observeTranscriptionStatsUseCase().collect { result ->
                if (result is Result.Success) {
                    _state.update { it.copy(transcriptionStats = result.data, isLoading = false) }
                }
                // On a failure the previous transcriptionStats stay in place, and only the flag
                // and the message change.
                if (result is Result.Failure) {
                    _state.update { it.copy(isLoading = false, error = "Failed to load stats") }
                    errorReporter.report(result.error)
                }
            }
        }
    }

    private fun getHoldKey() {
        viewModelScope.launch(errorHandler) {
            // The hotkeys are read once per initialization, so a later change is not picked up by
            // this ViewModel.
            getTriggerHotkeysUseCase().let { result ->
                if (result is Result.Success) {
                    // Key codes are turned into text for the current platform, so the same code
                    // can show different labels.
                    // User-set hold hotkeys win. Defaults are used only when holdHotkeys is null;
                    // an empty list is kept and shows no keys.
                    val keys = result.data.holdHotkeys ?: result.data.defaultHoldHotkeys
                    _state.update {
                        it.copy(
                            holdKeys = keys.map { code ->
                                keyNameResolver.resolve(code)
                            }
                        )
                    }
                }
                // On failure, holdKeys keeps its HomeState default.
                if (result is Result.Failure) {
                    errorReporter.report(result.error)
                }
            }
        }
    }

    private fun observeGenerateTranscriptionEvents() {
        viewModelScope.launch(errorHandler) {
            // Each generate event marks recording as started, except those that end a dictation
            // which never reaches finalization (no microphone, cancelled, nothing said).
            transcriptionEvents.generateTranscriptionEvents.collect { event ->
                isRecording(
                    event !is GenerateTranscriptionEvent.Failed &&
                        event !is GenerateTranscriptionEvent.RecordingCancelled &&
                        event !is GenerateTranscriptionEvent.TranscriptionEmpty,
                )
            }
        }
    }

    private fun observeFinalizeTranscriptionEvents() {
        viewModelScope.launch(errorHandler) {
            // Any finalize event ends recording, whatever its type.
            transcriptionEvents.finalizeTranscriptionEvents.collect {
                isRecording(false)
                // This restarts the collector after each dictation, and the call cancels the
                // previous collector first.
                getTranscriptionStats()
            }
        }
    }

    /**
     * Both the generate and finalize collectors share this single writer for isRecording.
     */
    private fun isRecording(value: Boolean) {
        _state.update { it.copy(isRecording = value) }
    }

    // Bubble

    private fun loadBubbleState() {
        viewModelScope.launch(errorHandler) {
            getLocalConfigUseCase().let { result ->
                if (result is Result.Success) {
                    // The state holds the negation of the stored flag. A config with bubbleEnabled
                    // false gives state true, which offers "Show bubble".
                    _state.update { it.copy(bubbleEnabled = !result.data.bubbleEnabled) }
                }
                if (result is Result.Failure) {
                    // bubbleEnabled then keeps its HomeState default until a LocalConfigUpdated
                    // event arrives.
                    errorReporter.report(result.error)
                }
            }
        }
    }

    private fun observeBubbleEnabled() {
        viewModelScope.launch(errorHandler) {
            // A saved setting (Settings, this screen's "Show bubble", the bubble's own dismiss)
            // offers the hint again exactly while the bubble is off, as loadBubbleState does.
            eventBus.events.filterIsInstance<LocalConfigUpdated>().collect { event ->
                _state.update { it.copy(bubbleEnabled = !event.config.bubbleEnabled) }
            }
        }
    }

    /**
     * A repeated ShowBubble saves the same value again.
     */
    private fun showBubble() {
        viewModelScope.launch(errorHandler) {
            // Only the stored config is written here; state's bubbleEnabled follows through the
            // bus collector.
            updateLocalConfigUseCase {
                // Only bubbleEnabled changes. copy keeps every other stored field as it is.
                it.copy(bubbleEnabled = true)
            }
        }
    }

}
