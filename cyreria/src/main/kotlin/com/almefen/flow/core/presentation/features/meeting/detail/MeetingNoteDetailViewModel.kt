/*
 * Runs the detail screen for one saved meeting note, whose id is read from the navigation route.
 * The screen sends MeetingNoteDetailEvent values to onEvent, which either updates the single state
 * flow or launches work in viewModelScope under the shared error handler. Failed repository
 * results go to the error reporter. A successful delete emits NavigateBack on the effect flow.
 * Load has to succeed before AskQuestion does anything, because ask returns early while note is
 * null.
 */
package com.almefen.flow.core.presentation.features.meeting.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.almefen.flow.core.domain.audio.entities.PromptBundle
import com.almefen.flow.core.domain.audio.enums.ProcessingContext
import com.almefen.flow.core.domain.audio.repository.AITextRepository
import com.almefen.flow.core.domain.meeting.entities.MeetingNote
import com.almefen.flow.core.domain.meeting.repositories.MeetingNotesRepository
import com.almefen.flow.core.domain.meeting.usecases.DeleteMeetingNoteUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.navigation.Destination
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class MeetingNoteDetailState(
    val note: MeetingNote? = null,
    val isLoading: Boolean = false,
    val question: String = "",
    val answer: String? = null,
    val isAnswering: Boolean = false,
    val showDeleteConfirmation: Boolean = false,
)

sealed interface MeetingNoteDetailEvent {
    data object Load : MeetingNoteDetailEvent
    data class QuestionChanged(val question: String) : MeetingNoteDetailEvent
    data object AskQuestion : MeetingNoteDetailEvent
    data object ShowDeleteConfirmation : MeetingNoteDetailEvent
    data object HideDeleteConfirmation : MeetingNoteDetailEvent
    data object Delete : MeetingNoteDetailEvent
}

sealed interface MeetingNoteDetailEffect {
    data object NavigateBack : MeetingNoteDetailEffect
}

/**
 * One meeting note (id from the navigation route): shows it, answers questions about it with the
 * chat-completion API (the transcript is the context), and deletes it.
 */
class MeetingNoteDetailViewModel(
    private val meetingNotesRepository: MeetingNotesRepository,
    private val deleteMeetingNoteUseCase: DeleteMeetingNoteUseCase,
    private val aiTextRepository: AITextRepository,
    private val errorReporter: ErrorReporter,
    errorHandlerFactory: ErrorHandlingFactory,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val _state = MutableStateFlow(MeetingNoteDetailState())
    val state: StateFlow<MeetingNoteDetailState> = _state.asStateFlow()
    /**
     * The one extra buffer slot lets emit return without suspending while a collector is slow to
     * take NavigateBack; with no collector at all and no replay, the effect is lost.
     */
    private val _effect = MutableSharedFlow<MeetingNoteDetailEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<MeetingNoteDetailEffect> = _effect.asSharedFlow()
    private val errorHandler = errorHandlerFactory.handler()
    /**
     * The id is decoded once, at construction, from the typed route arguments held in the saved
     * state, so every load and delete uses the same note.
     */
    private val meetingNoteId: String = savedStateHandle.toRoute<Destination.Main.MeetingNote>().meetingNoteId

    fun onEvent(event: MeetingNoteDetailEvent) {
        when (event) {
            MeetingNoteDetailEvent.Load -> load()
            is MeetingNoteDetailEvent.QuestionChanged -> _state.update { it.copy(question = event.question) }
            MeetingNoteDetailEvent.AskQuestion -> ask()
            MeetingNoteDetailEvent.ShowDeleteConfirmation -> _state.update { it.copy(showDeleteConfirmation = true) }
            MeetingNoteDetailEvent.HideDeleteConfirmation -> _state.update { it.copy(showDeleteConfirmation = false) }
            MeetingNoteDetailEvent.Delete -> delete()
        }
    }

    private fun load() {
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoading = true) }
            // Sending Load again fetches the note again and replaces the shown note on success.
            when (val result = meetingNotesRepository.getMeetingNote(meetingNoteId)) {
                is Result.Success -> _state.update { it.copy(note = result.data, isLoading = false) }
                is Result.Failure -> {
                    // On failure the note loaded earlier, if any, stays on screen.
                    _state.update { it.copy(isLoading = false) }
                    errorReporter.report(result.error)
                }
            }
        }
    }

    private fun ask() {
        // Guards: with no loaded note, a blank question or an answer still in progress, nothing is
        // sent.
        val note = _state.value.note ?: return
        // Only the trimmed copy goes into the prompt; the state keeps the question as typed.
        val question = _state.value.question.trim()
        if (question.isEmpty() || _state.value.isAnswering) return
        viewModelScope.launch(errorHandler) {
            // Clears the previous answer so it is not shown next to the new question while the
            // request runs.
            _state.update { it.copy(isAnswering = true, answer = null) }
            // The whole summary and raw transcript are sent with every question, so the prompt
            // grows with the length of the meeting.
            val prompts = PromptBundle(
                context = ProcessingContext.MEETING,
                systemPrompt = "Answer the question about the meeting using only its transcript and summary. " +
                    "Reply as JSON with the answer in \"enhancedText\".",
                userPrompt = "Summary:\n${note.summary}\n\nTranscript:\n${note.rawTranscript}\n\nQuestion: $question",
            )
            // data is nullable, and a null result leaves answer null, just as before the question
            // was asked.
            when (val result = aiTextRepository.enhanceText(prompts)) {
                is Result.Success -> _state.update { it.copy(isAnswering = false, answer = result.data?.enhancedText) }
                is Result.Failure -> {
                    _state.update { it.copy(isAnswering = false) }
                    errorReporter.report(result.error)
                }
            }
        }
    }

    private fun delete() {
        viewModelScope.launch(errorHandler) {
            // The confirmation dialog closes before the delete runs, whatever the outcome; on
            // failure the user stays on the note and the error is reported.
            _state.update { it.copy(showDeleteConfirmation = false) }
            when (val result = deleteMeetingNoteUseCase(meetingNoteId)) {
                is Result.Success -> _effect.emit(MeetingNoteDetailEffect.NavigateBack)
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }
}
