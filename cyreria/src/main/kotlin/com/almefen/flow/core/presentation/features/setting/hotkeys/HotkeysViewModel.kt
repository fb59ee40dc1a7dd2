/*
 * Backs the hotkeys settings screen: every UI action enters through onEvent, and every change
 * leaves as a new HotkeysState. load reads the stored combinations together with their defaults
 * and keeps them in storedHold and storedToggle, which are what the trigger manager gets back
 * whenever recording stops. A recording collects pressed key codes into recordedKeys. save then
 * puts them into the combination being recorded, validates both combinations, stores them and
 * registers them with the trigger manager. ResetToDefaults has real defaults only after a load has
 * succeeded; before that it uses those of TriggerHotkeys(null, null).
 */
package com.almefen.flow.core.presentation.features.setting.hotkeys

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.SaveTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.TriggerHotkeys
import com.almefen.flow.core.domain.settings.ValidateTriggerHotkeysUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.platform.audio.RecordingTriggerManager
import com.almefen.flow.core.presentation.platform.keyboard.KeyNameResolver
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

enum class HotkeyType { HOLD, TOGGLE }

/**
 * Key codes and their names are kept as parallel lists: holdKeyNames[i] is the name of
 * holdHotkeys[i], and the same holds for the toggle lists and the recorded lists.
 */
data class HotkeysState(
    val holdHotkeys: List<Int> = emptyList(),
    val toggleHotkeys: List<Int> = emptyList(),
    val holdKeyNames: List<String> = emptyList(),
    val toggleKeyNames: List<String> = emptyList(),
    val showHotkeysDialog: Boolean = false,
    /** The combination being recorded, or null when none is. */
    val recording: HotkeyType? = null,
    val recordedKeys: List<Int> = emptyList(),
    val recordedKeyNames: List<String> = emptyList(),
    val error: String? = null,
)

sealed interface HotkeysEvent {
    data object Initialize : HotkeysEvent
    data object ShowHotkeysDialog : HotkeysEvent
    data object HideHotkeysDialog : HotkeysEvent
    data class StartRecording(val type: HotkeyType) : HotkeysEvent
    data object CancelRecording : HotkeysEvent
    data object Save : HotkeysEvent
    data object ResetToDefaults : HotkeysEvent
}

/**
 * Shows and changes the hold and toggle hotkeys. While a combination is recorded, the keys pressed
 * together make the new combination (released keys stay in it), the recording triggers are paused
 * by registering no keys, and Save validates and stores both combinations.
 */
class HotkeysViewModel(
    private val recordingTriggerManager: RecordingTriggerManager,
    private val getTriggerHotkeysUseCase: GetTriggerHotkeysUseCase,
    private val saveTriggerHotkeysUseCase: SaveTriggerHotkeysUseCase,
    private val validateTriggerHotkeysUseCase: ValidateTriggerHotkeysUseCase,
    private val keyNameResolver: KeyNameResolver,
    private val errorReporter: ErrorReporter,
    errorHandlerFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(HotkeysState())
    val state: StateFlow<HotkeysState> = _state.asStateFlow()
    /**
     * Added to the context of every coroutine this class launches.
     */
    private val errorHandler = errorHandlerFactory.handler()
    /**
     * Replaced on each successful load; ResetToDefaults reads only its default fields.
     */
    private var defaults = TriggerHotkeys(null, null)
    /**
     * The coroutine collecting key events for the current recording; it is cancelled before a new
     * one starts, so only one collector adds keys.
     */
    private var recordingJob: Job? = null
    /**
     * The last loaded or saved combinations; save must update them after a successful store,
     * otherwise a later CancelRecording would register the old keys again.
     */
    private var storedHold: List<Int> = emptyList()
    private var storedToggle: List<Int> = emptyList()

    fun onEvent(event: HotkeysEvent) {
        when (event) {
            HotkeysEvent.Initialize -> load()
            // Clears the error left by an earlier failed Save.
            HotkeysEvent.ShowHotkeysDialog -> _state.update { it.copy(showHotkeysDialog = true, error = null) }
            HotkeysEvent.HideHotkeysDialog -> {
                // Stopping first hands the stored combinations back to the trigger manager; the
                // reload then replaces the shown keys, so an unsaved ResetToDefaults is discarded.
                stopRecording()
                _state.update { it.copy(showHotkeysDialog = false) }
                load()
            }
            is HotkeysEvent.StartRecording -> startRecording(event.type)
            HotkeysEvent.CancelRecording -> stopRecording()
            HotkeysEvent.Save -> save()
            // Changes only the shown combinations; nothing is stored or registered until Save.
            HotkeysEvent.ResetToDefaults -> setKeys(defaults.defaultHoldHotkeys, defaults.defaultToggleHotkeys)
        }
    }

    private fun load() {
        viewModelScope.launch(errorHandler) {
            when (val result = getTriggerHotkeysUseCase()) {
                is Result.Success -> {
                    defaults = result.data
                    // A null stored combination falls back to its default: holdHotkeys null with
                    // defaultHoldHotkeys [x] gives storedHold [x].
                    storedHold = result.data.holdHotkeys ?: result.data.defaultHoldHotkeys
                    storedToggle = result.data.toggleHotkeys ?: result.data.defaultToggleHotkeys
                    setKeys(storedHold, storedToggle)
                }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    private fun setKeys(hold: List<Int>, toggle: List<Int>) {
        _state.update {
            it.copy(
                holdHotkeys = hold,
                toggleHotkeys = toggle,
                holdKeyNames = hold.map(keyNameResolver::resolve),
                toggleKeyNames = toggle.map(keyNameResolver::resolve),
            )
        }
    }

    private fun startRecording(type: HotkeyType) {
        // Switching from HOLD to TOGGLE mid-recording ends the first collector here, and the
        // recorded keys start empty again.
        recordingJob?.cancel()
        _state.update { it.copy(recording = type, recordedKeys = emptyList(), recordedKeyNames = emptyList(), error = null) }
        recordingTriggerManager.registerHoldKeys(emptyList())
        recordingTriggerManager.registerToggleKeys(emptyList())
        recordingTriggerManager.startKeyEvents()
        recordingJob = viewModelScope.launch(errorHandler) {
            recordingTriggerManager.keyEvents.collect { key ->
                if (!key.pressed) return@collect
                _state.update {
                    // A key already recorded is not added twice, and the order follows the first
                    // press: pressing A, B, A gives [A, B].
                    if (key.code in it.recordedKeys) it
                    else {
                        val keys = it.recordedKeys + key.code
                        it.copy(recordedKeys = keys, recordedKeyNames = keys.map(keyNameResolver::resolve))
                    }
                }
            }
        }
    }

    private fun stopRecording() {
        recordingJob?.cancel()
        recordingJob = null
        // The trigger manager goes back to the stored combinations.
        recordingTriggerManager.registerHoldKeys(storedHold)
        recordingTriggerManager.registerToggleKeys(storedToggle)
        // recordedKeys stay in state, but with recording null a later Save ignores them.
        _state.update { it.copy(recording = null) }
    }

    private fun save() {
        val current = _state.value
        var hold = current.holdHotkeys
        var toggle = current.toggleHotkeys
        // Recorded keys replace only the combination being recorded, and only if at least one key
        // was pressed; recording HOLD with [17, 65] sets hold to [17, 65] and keeps toggle as
        // shown.
        if (current.recording != null && current.recordedKeys.isNotEmpty()) {
            when (current.recording) {
                HotkeyType.HOLD -> hold = current.recordedKeys
                HotkeyType.TOGGLE -> toggle = current.recordedKeys
            }
        }
        // Both combinations are validated even if only one changed; on the first failure an error
        // is shown, nothing is stored and a running recording keeps going.
        val invalid = listOf(hold, toggle).map { validateTriggerHotkeysUseCase(it) }
            .firstOrNull { it is Result.Failure } as Result.Failure?
        if (invalid != null) {
            _state.update { it.copy(error = "These keys cannot be used as a shortcut") }
            return
        }
        viewModelScope.launch(errorHandler) {
            val hotkeys = TriggerHotkeys(toggleHotkeys = toggle, holdHotkeys = hold)
            when (val result = saveTriggerHotkeysUseCase.invoke(hotkeys)) {
                is Result.Success -> {
                    // On success the collector stops, and storedHold and storedToggle are updated
                    // before registering, so they match what the trigger manager now holds.
                    recordingJob?.cancel()
                    setKeys(hold, toggle)
                    storedHold = hold
                    storedToggle = toggle
                    recordingTriggerManager.registerHoldKeys(hold)
                    recordingTriggerManager.registerToggleKeys(toggle)
                    _state.update { it.copy(recording = null, recordedKeys = emptyList(), recordedKeyNames = emptyList(), showHotkeysDialog = false, error = null) }
                }
                is Result.Failure -> {
                    // A failed store leaves a running recording on, so the trigger manager keeps
                    // the empty lists registered at its start until the recording is cancelled,
                    // the dialog is hidden or a Save succeeds.
                    _state.update { it.copy(error = "Could not save the shortcut") }
                    errorReporter.report(result.error)
                }
            }
        }
    }
}
