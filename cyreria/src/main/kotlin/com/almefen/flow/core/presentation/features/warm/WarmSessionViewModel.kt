/*
 * Holds whether the global dictation hotkeys are on, and forwards each change to the transcript
 * coordinator as EnableHotkeys or DisableHotkeys before storing the flag. State starts as true
 * without any event being sent.
 */
package com.almefen.flow.core.presentation.features.warm

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

data class WarmSessionState(
    /** True while the global dictation hotkeys listen ("keyboard ready"). */
    val active: Boolean = true,
)

sealed interface WarmSessionEvent {
    data object Toggle : WarmSessionEvent
    data object Start : WarmSessionEvent
    data object End : WarmSessionEvent
}

/** The "Keyboard ready" card: switches keyboard dictation (the global hotkeys) on and off. */
class WarmSessionViewModel(
    private val transcriptCoordinator: TranscriptCoordinator,
) : ViewModel() {
    private val _state = MutableStateFlow(WarmSessionState())
    val state: StateFlow<WarmSessionState> = _state.asStateFlow()

    fun onEvent(event: WarmSessionEvent) {
        when (event) {
            // Toggle flips the value stored here, not any value reported back by the coordinator.
            WarmSessionEvent.Toggle -> setActive(!_state.value.active)
            WarmSessionEvent.Start -> setActive(true)
            WarmSessionEvent.End -> setActive(false)
        }
    }

    private fun setActive(active: Boolean) {
        // The event is sent even when the value does not change, for example Start while already
        // active.
        transcriptCoordinator.onEvent(if (active) TranscriptEvent.EnableHotkeys else TranscriptEvent.DisableHotkeys)
        _state.update { it.copy(active = active) }
    }
}
