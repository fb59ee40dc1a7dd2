/*
 * Runs a single note's detail screen: it reads the note id from the navigation route, loads the
 * note into an observable state, applies content edits to that state, and saves or deletes the
 * note. Saving builds on the last loaded or saved note, so it does nothing until a load has
 * succeeded. One-shot outcomes go out on the effect flow, and failures go to the error reporter.
 * Each coroutine runs under the handler from the error handling factory.
 */
package com.almefen.flow.core.presentation.features.notes.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.almefen.flow.core.domain.notes.entities.Note
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import com.almefen.flow.core.domain.notes.usecases.DeleteNoteUseCase
import com.almefen.flow.core.domain.notes.usecases.GetNoteUseCase
import com.almefen.flow.core.domain.utils.currentTimeMillis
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

class NoteViewModel(
  private val getNoteUseCase: GetNoteUseCase,
  private val deleteNoteUseCase: DeleteNoteUseCase,
  private val notesRepository: NotesRepository,
  private val noteMapper: NoteMapper,
  private val errorReporter: ErrorReporter,
  errorHandlingFactory: ErrorHandlingFactory,
  savedStateHandle: SavedStateHandle,
) : ViewModel() {
  private val _state = MutableStateFlow(NoteState())
  val state: StateFlow<NoteState> = _state.asStateFlow()

  /**
   * With no replay or buffer, an effect emitted while nothing collects is dropped, and emit
   * suspends until every active collector has taken it.
   */
  private val _effect = MutableSharedFlow<NoteEffect>()
  val effect: SharedFlow<NoteEffect> = _effect.asSharedFlow()

  private val errorHandler = errorHandlingFactory.handler()

  /**
   * Decoded once from the saved-state route; its noteId is used by both load and delete.
   */
  private val args: Destination.Main.Note = savedStateHandle.toRoute()
  /**
   * Null until a load succeeds; after each successful save it becomes the saved copy, so the next
   * save starts from that copy.
   */
  private var originalNote: Note? = null

  fun onEvent(event: NoteEvent) {
    when (event) {
      is NoteEvent.LoadInitialState -> loadNote()
      is NoteEvent.UpdateContent -> onUpdateContent(event.content)
      is NoteEvent.SaveNote -> onSaveNote()
      is NoteEvent.DeleteNote -> onDeleteNote()
    }
  }

  private fun loadNote() {
    viewModelScope.launch(errorHandler) {
      _state.update { it.copy(error = null, isLoading = true) }

      val result = getNoteUseCase(args.noteId)
      if (result is Result.Success) {
        val note = result.data
        originalNote = note
        // Replaces the whole state with the mapper's output, so content typed before the load
        // finishes is overwritten.
        _state.update { noteMapper.map(note).copy(isLoading = false) }
      }
      if (result is Result.Failure) {
        _state.update { it.copy(isLoading = false, error = "Failed to load note") }
        errorReporter.report(result.error)
      }
    }
  }

  private fun onUpdateContent(content: String) {
    _state.update { it.copy(content = content) }
  }

  private fun onSaveNote() {
    // Both values are captured before launching, so edits made after the save event are not part
    // of this save.
    val originalNote = originalNote ?: return
    val originalNoteValue = originalNote
    val currentState = _state.value

    viewModelScope.launch(errorHandler) {
      _state.update { it.copy(isSaving = true) }

      val updatedNote =
        originalNoteValue.copy(
          title = currentState.title,
          content = currentState.content,
          updatedAt = currentTimeMillis(),
        )

      val result = notesRepository.save(updatedNote)
      if (result is Result.Success) {
        // Qualified so the property is updated rather than the local copy that shadows it.
        this@NoteViewModel.originalNote = updatedNote
        _state.update { it.copy(isSaving = false) }
        _effect.emit(NoteEffect.Saved)
      }
      if (result is Result.Failure) {
        // On failure the base note stays unchanged and no Saved effect is emitted.
        _state.update { it.copy(isSaving = false) }
        errorReporter.report(result.error)
      }
    }
  }

  private fun onDeleteNote() {
    viewModelScope.launch(errorHandler) {
      // Delete does not change the loading or saving flags; the only success signal is the Deleted
      // effect.
      val result = deleteNoteUseCase(args.noteId)
      if (result is Result.Success) {
        _effect.emit(NoteEffect.Deleted)
      }
      if (result is Result.Failure) {
        errorReporter.report(result.error)
      }
    }
  }
}
