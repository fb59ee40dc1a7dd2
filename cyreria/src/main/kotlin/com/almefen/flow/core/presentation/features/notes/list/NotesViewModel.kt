/*
 * Runs a notes list screen. Events sent to onEvent load notes through the use case, filter them by
 * a search query, request navigation, and start or stop playback through the audio manager. The
 * full mapped list is held in allNotes, and the visible list in state is rebuilt from it by
 * applySearchFilter, which sets each note's playing flag from playingId. Playback events from the
 * manager keep playingId and the visible items in step. Initialize may arrive more than once: it
 * reloads every time but starts the playback observer only on the first call.
 */
package com.almefen.flow.core.presentation.features.notes.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.audio.manager.AudioPlayerManager
import com.almefen.flow.core.domain.audio.player.AudioPlaybackEvent
import com.almefen.flow.core.domain.notes.usecases.GetNotesUseCase
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NotesViewModel(
	private val getNotesUseCase: GetNotesUseCase,
	private val audioPlayerManager: AudioPlayerManager,
	private val notesMapper: NotesMapper,
	private val errorReporter: ErrorReporter,
	errorHandlingFactory: ErrorHandlingFactory
) : ViewModel() {

	private val _state = MutableStateFlow(NotesState())
	val state: StateFlow<NotesState> = _state.asStateFlow()

	private val _effect = MutableSharedFlow<NotesEffect>()
	val effect: SharedFlow<NotesEffect> = _effect.asSharedFlow()

	/**
	 * Each coroutine launched here uses this handler, so an uncaught exception goes to it instead
	 * of failing the scope.
	 */
	private val errorHandler: CoroutineExceptionHandler = errorHandlingFactory.handler()

	/**
	 * Unfiltered source list; the notes in state are always a filtered copy of it.
	 */
	private var allNotes: List<NotesState.AudioNote> = emptyList()
	/**
	 * Without this guard, a second Initialize would collect playback events twice and handle each
	 * event twice.
	 */
	private var observersStarted = false
	/**
	 * Id of the note the player last reported as playing, or null, so a re-filter after a search
	 * or reload marks the right item.
	 */
	private var playingId: String? = null

	fun onEvent(event: NotesEvent) {
		when (event) {
			is NotesEvent.Initialize -> initialize()
			is NotesEvent.NoteClick -> onNoteClick(event.noteId)
			is NotesEvent.PlayAudio -> playAudio(event.noteId, event.fileName)
			is NotesEvent.StopAudio -> stopAudio()
			is NotesEvent.SearchQueryChanged -> onSearchQueryChanged(event.query)
		}
	}

	private fun initialize() {
		loadNotes()
		if (!observersStarted) {
			observersStarted = true
			observeAudioPlayerState()
		}
	}

	private fun loadNotes() {
		viewModelScope.launch(errorHandler) {
			// Only show loading while no notes have been loaded yet
			val isFirstLoad = allNotes.isEmpty()
			// The old error is cleared before the call so a retry does not keep showing it.
			_state.update { it.copy(isLoading = isFirstLoad, error = null) }

			when (val result = getNotesUseCase()) {
				is Result.Success -> {
					allNotes = notesMapper.map(result.data)
					_state.update { it.copy(isLoading = false) }
					// Re-filtering here keeps the current search query and playing flag on the
					// freshly loaded notes.
					applySearchFilter()
				}

				is Result.Failure -> {
					_state.update {
						it.copy(isLoading = false, error = "Failed to load notes")
					}
					errorReporter.report(result.error)
				}
			}
		}
	}

	private fun observeAudioPlayerState() {
		viewModelScope.launch(errorHandler) {
			audioPlayerManager.playbackEvents.collect { event ->
				when (event) {
					is AudioPlaybackEvent.Error -> onAudioError(event.error)
					is AudioPlaybackEvent.Playing -> onAudioPlaying(event.id)
					is AudioPlaybackEvent.Stopped -> onAudioStopped()
				}
			}
		}
	}

	private fun onNoteClick(noteId: String) {
		viewModelScope.launch(errorHandler) {
			// With no collector subscribed, this emit completes and the navigation effect is lost.
			_effect.emit(NotesEffect.NavigateToNote(noteId))
		}
	}

	private fun onSearchQueryChanged(query: String) {
		_state.update { it.copy(searchQuery = query) }
		applySearchFilter()
	}

	private fun applySearchFilter() {
		// The query "  Meet " becomes "meet" and matches a title "Team Meeting"; a blank query
		// shows every note.
		val query = _state.value.searchQuery.trim().lowercase()
		val filtered = if (query.isBlank()) {
			allNotes
		} else {
			allNotes.filter { it.title.lowercase().contains(query) || it.transcription.lowercase().contains(query) }
		}
		_state.update { it.copy(notes = filtered.map { note -> note.copy(isPlaying = note.id == playingId) }) }
	}

	private fun playAudio(
		id: String,
		fileName: String
	) {
		viewModelScope.launch(errorHandler) {
			// No item is marked as playing here; the flag changes only when the manager sends a
			// Playing event.
			audioPlayerManager.playAudio(id = id, fileName = fileName)
		}
	}

	private fun stopAudio() {
		viewModelScope.launch(errorHandler) {
			audioPlayerManager.stopAudio()
		}
	}

	private fun onAudioPlaying(id: String) {
		playingId = id
		// If "b" starts, note b gets true and every other visible note gets false.
		updateNoteItem { it.copy(isPlaying = it.id == id) }
	}

	private fun onAudioStopped() {
		playingId = null
		updateNoteItem { it.copy(isPlaying = false) }
	}

	private fun onAudioError(error: AppError) {
		playingId = null
		updateNoteItem { it.copy(isPlaying = false) }
		// An error clears playback state exactly as Stopped does, then reports the error.
		errorReporter.report(error)
	}

	/**
	 * Only the visible list is changed. allNotes keeps its mapped flags; the next
	 * applySearchFilter sets the playing flags from the tracked playing id.
	 */
	private fun updateNoteItem(block: (NotesState.AudioNote) -> NotesState.AudioNote) {
		_state.update { state ->
			state.copy(
				notes = state.notes.map(
					transform = block
				)
			)
		}
	}
}
