/*
 * Backs the microphone setting: load fetches the available microphones and the selected one. The
 * dialog keeps its choice in temporarySelection until save stores that microphone's id in the
 * local config. ShowDialog seeds the choice from the stored microphone and fetches both again, so
 * the list is fetched anew each time the dialog opens.
 */
package com.almefen.flow.core.presentation.features.setting.microphone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.audio.usecase.GetAvailableMicrophonesUseCase
import com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * temporarySelection is null again after HideDialog or a successful Save.
 */
data class MicrophoneState(
    val availableMicrophones: List<Microphone> = emptyList(),
    val selectedMicrophone: Microphone? = null,
    /** The choice in the open dialog; stored only on SaveSelection. */
    val temporarySelection: Microphone? = null,
    val showDialog: Boolean = false,
    val isLoading: Boolean = false,
)

sealed interface MicrophoneEvent {
    data object LoadMicrophones : MicrophoneEvent
    data object ShowDialog : MicrophoneEvent
    data object HideDialog : MicrophoneEvent
    data class SelectMicrophone(val microphone: Microphone) : MicrophoneEvent
    data object SaveSelection : MicrophoneEvent
}

class MicrophoneViewModel(
    private val getSelectedMicrophoneUseCase: GetSelectedMicrophoneUseCase,
    private val getAvailableMicrophonesUseCase: GetAvailableMicrophonesUseCase,
    private val updateLocalConfigUseCase: UpdateLocalConfigUseCase,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(MicrophoneState())
    val state: StateFlow<MicrophoneState> = _state.asStateFlow()
    private val errorHandler = errorHandlingFactory.handler()

    fun onEvent(event: MicrophoneEvent) {
        when (event) {
            MicrophoneEvent.LoadMicrophones -> load()
            MicrophoneEvent.ShowDialog -> {
                // The seed is taken before the reload finishes: if selectedMicrophone is still
                // null, the dialog starts with no choice, and the later reload does not change
                // temporarySelection.
                _state.update { it.copy(showDialog = true, temporarySelection = it.selectedMicrophone) }
                load()
            }
            // Closing drops the unsaved choice.
            MicrophoneEvent.HideDialog -> _state.update { it.copy(showDialog = false, temporarySelection = null) }
            is MicrophoneEvent.SelectMicrophone -> _state.update { it.copy(temporarySelection = event.microphone) }
            MicrophoneEvent.SaveSelection -> save()
        }
    }

    private fun load() {
        // Both fetches run in turn; a failed one is reported, and the other result is still
        // applied.
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoading = true) }
            when (val available = getAvailableMicrophonesUseCase()) {
                is Result.Success -> _state.update { it.copy(availableMicrophones = available.data) }
                is Result.Failure -> errorReporter.report(available.error)
            }
            when (val selected = getSelectedMicrophoneUseCase()) {
                is Result.Success -> _state.update { it.copy(selectedMicrophone = selected.data) }
                is Result.Failure -> errorReporter.report(selected.error)
            }
            _state.update { it.copy(isLoading = false) }
        }
    }

    private fun save() {
        // With no choice, Save behaves like HideDialog and stores nothing.
        val choice = _state.value.temporarySelection ?: return onEvent(MicrophoneEvent.HideDialog)
        viewModelScope.launch(errorHandler) {
            // Only the microphone id goes into the local config; the whole Microphone object is
            // kept in state.
            when (val result = updateLocalConfigUseCase { it.copy(selectedMic = choice.id) }) {
                is Result.Success -> _state.update {
                    // State changes only on success, so after a failure the dialog stays open with
                    // the same choice.
                    it.copy(selectedMicrophone = choice, showDialog = false, temporarySelection = null)
                }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }
}
