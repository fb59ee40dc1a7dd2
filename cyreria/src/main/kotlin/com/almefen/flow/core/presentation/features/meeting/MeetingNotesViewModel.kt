/*
 * Holds the meeting notes list in a StateFlow and sends navigation as a one-shot effect. Loads and
 * deletes run in viewModelScope with the shared error handler, and every Failure they get also
 * goes to the ErrorReporter.
 */
package com.almefen.flow.core.presentation.features.meeting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.meeting.entities.MeetingNote
import com.almefen.flow.core.domain.meeting.usecases.DeleteMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.GetMeetingNotesUseCase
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
 * errorMessage is set only by a failed load and cleared only by DismissError.
 */
data class MeetingNotesState(
    val notes: List<MeetingNote> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)

sealed interface MeetingNotesEvent {
    data object Load : MeetingNotesEvent
    data class Open(val id: String) : MeetingNotesEvent
    data class Delete(val id: String) : MeetingNotesEvent
    data object DismissError : MeetingNotesEvent
}

sealed interface MeetingNotesEffect {
    data class NavigateToMeetingNote(val id: String) : MeetingNotesEffect
}

/** The saved meeting notes (the meeting tab of the notes screen). */
class MeetingNotesViewModel(
    private val getMeetingNotesUseCase: GetMeetingNotesUseCase,
    private val deleteMeetingNoteUseCase: DeleteMeetingNoteUseCase,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(MeetingNotesState())
    val state: StateFlow<MeetingNotesState> = _state.asStateFlow()
    /**
     * The one-slot buffer lets tryEmit in onEvent hand over a navigation without suspending while
     * a collector is busy.
     */
    private val _effect = MutableSharedFlow<MeetingNotesEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<MeetingNotesEffect> = _effect.asSharedFlow()
    private val errorHandler = errorHandlingFactory.handler()

    /**
     * Open changes no state and fetches nothing; it only asks the screen, through the effect, to
     * navigate to that id.
     */
    fun onEvent(event: MeetingNotesEvent) {
        when (event) {
            // Nothing loads on creation; the screen must send Load.
            MeetingNotesEvent.Load -> load()
            is MeetingNotesEvent.Open -> _effect.tryEmit(MeetingNotesEffect.NavigateToMeetingNote(event.id))
            is MeetingNotesEvent.Delete -> delete(event.id)
            MeetingNotesEvent.DismissError -> _state.update { it.copy(errorMessage = null) }
        }
    }

    private fun load() {
        // The spinner shows only while the list is empty; reloads keep the list on screen.
        val firstLoad = _state.value.notes.isEmpty()
        viewModelScope.launch(errorHandler) {
            // firstLoad was read before launching. On a reload, isLoading is written as false
            // here, and the current notes stay shown until the new list replaces them.
            _state.update { it.copy(isLoading = firstLoad) }
            when (val result = getMeetingNotesUseCase()) {
                is Result.Success -> _state.update { it.copy(notes = result.data, isLoading = false) }
                is Result.Failure -> {
                    // A failed load keeps whatever notes were already shown.
                    _state.update { it.copy(isLoading = false, errorMessage = "Failed to load meeting notes") }
                    errorReporter.report(result.error)
                }
            }
        }
    }

    /**
     * There is no reload after a delete. A success drops the note from the local list by id, and a
     * failure is only reported, with no message on this screen.
     */
    private fun delete(id: String) {
        viewModelScope.launch(errorHandler) {
            when (val result = deleteMeetingNoteUseCase(id)) {
                is Result.Success -> _state.update { it.copy(notes = it.notes.filterNot { note -> note.id == id }) }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }
}
