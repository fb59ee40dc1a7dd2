/*
 * Keeps the whole dictation history in memory and exposes a growing prefix of it as screen state.
 * load fetches every session, sorts them newest first and resets the visible count to one page.
 * LoadMore and delete only move that count or shrink the list, and every change reaches state
 * through publish, which cuts the list to the count and sets hasMore. Two collectors started at
 * construction keep the list current: playback events decide which item is marked playing, and a
 * completed finalization reloads the history.
 */
package com.almefen.flow.core.presentation.features.transcription

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.audio.manager.AudioPlayerManager
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.audio.player.AudioPlaybackEvent
import com.almefen.flow.core.domain.audio.usecase.CanPlayAudioUseCase
import com.almefen.flow.core.domain.audio.usecase.DeleteTranscriptionSessionUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.platform.audio.TranscriptionEvents
import com.almefen.flow.core.presentation.platform.input.ActiveInputHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * One history row. canPlay is decided once, when a session is converted on load, while isPlaying
 * is rewritten on every playback event.
 */
data class TranscriptionItem(
    val id: String,
    val text: String,
    val createdAt: Long,
    val audioFileName: String?,
    val canPlay: Boolean,
    val isPlaying: Boolean = false,
)

/**
 * items holds only the shown prefix of the full list; hasMore stays true while that prefix is
 * shorter than the list.
 */
data class TranscriptionState(
    val items: List<TranscriptionItem> = emptyList(),
    val hasMore: Boolean = false,
    val isLoading: Boolean = false,
)

sealed interface TranscriptionEvent {
    data object Load : TranscriptionEvent
    data object LoadMore : TranscriptionEvent
    data class Delete(val id: String) : TranscriptionEvent
    data class Copy(val id: String) : TranscriptionEvent
    data class PlayAudio(val id: String) : TranscriptionEvent
    data object StopAudio : TranscriptionEvent
}

/** Dictation history, newest first, shown a page at a time, with copy, delete and playback. */
class TranscriptionViewModel(
    private val getTranscriptionPagedUseCase: GetTranscriptionSessionsUseCase,
    private val deleteTranscriptionUseCase: DeleteTranscriptionSessionUseCase,
    private val canPlayAudioUseCase: CanPlayAudioUseCase,
    private val audioPlayerManager: AudioPlayerManager,
    private val activeInputHandler: ActiveInputHandler,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
    transcriptionEvents: TranscriptionEvents,
) : ViewModel() {
    private val _state = MutableStateFlow(TranscriptionState())
    val state: StateFlow<TranscriptionState> = _state.asStateFlow()
    private val errorHandler = errorHandlingFactory.handler()
    /**
     * The full sorted history. shown is how many of its first entries are in state, and it is kept
     * between 0 and all.size.
     */
    private var all: List<TranscriptionItem> = emptyList()
    private var shown = 0

    init {
        viewModelScope.launch(errorHandler) {
            // Any event other than Playing yields a null id, so every item's isPlaying becomes
            // false; Playing with id "b" marks only the item whose id is "b".
            audioPlayerManager.playbackEvents.collect { event ->
                val playingId = (event as? AudioPlaybackEvent.Playing)?.id
                all = all.map { it.copy(isPlaying = it.id == playingId) }
                publish()
                // An error event has already cleared the playing marks above before it is
                // reported.
                if (event is AudioPlaybackEvent.Error) errorReporter.report(event.error)
            }
        }
        // A dictation saved while the history is shown appears in it.
        viewModelScope.launch(errorHandler) {
            transcriptionEvents.finalizeTranscriptionEvents.collect { if (it is FinalizeTranscriptionEvent.Completed) load() }
        }
    }

    fun onEvent(event: TranscriptionEvent) {
        when (event) {
            TranscriptionEvent.Load -> load()
            TranscriptionEvent.LoadMore -> {
                // With 45 items and 20 shown, LoadMore gives 40, then 45, then stays at 45 with
                // hasMore false.
                shown = (shown + PAGE_SIZE).coerceAtMost(all.size)
                publish()
            }
            is TranscriptionEvent.Delete -> delete(event.id)
            is TranscriptionEvent.Copy -> all.firstOrNull { it.id == event.id }?.let { activeInputHandler.copy(it.text) }
            is TranscriptionEvent.PlayAudio -> all.firstOrNull { it.id == event.id && it.canPlay }?.let { item ->
                viewModelScope.launch(errorHandler) { audioPlayerManager.playAudio(item.id, item.audioFileName!!) }
            }
            TranscriptionEvent.StopAudio -> viewModelScope.launch(errorHandler) { audioPlayerManager.stopAudio() }
        }
    }

    private fun load() {
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoading = true) }
            // On failure the previous list and count stay as they were; only isLoading turns off,
            // and the same items are published again.
            when (val result = getTranscriptionPagedUseCase()) {
                is Result.Success -> {
                    all = result.data.sortedByDescending { it.createdAt }.map { it.toItem() }
                    // A reload always returns to the first page, so 45 sessions give shown 20 even
                    // if 40 were shown before.
                    shown = PAGE_SIZE.coerceAtMost(all.size)
                }
                is Result.Failure -> errorReporter.report(result.error)
            }
            _state.update { it.copy(isLoading = false) }
            publish()
        }
    }

    private fun delete(id: String) {
        viewModelScope.launch(errorHandler) {
            when (val result = deleteTranscriptionUseCase(id)) {
                is Result.Success -> {
                    all = all.filterNot { it.id == id }
                    // The count drops only when the list becomes shorter than it; for example, 20
                    // shown of 20 becomes 19.
                    shown = shown.coerceAtMost(all.size)
                    publish()
                }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    private fun publish() {
        // items and hasMore are only ever derived here from all and shown, never set on their own.
        _state.update { it.copy(items = all.take(shown), hasMore = shown < all.size) }
    }

    /**
     * The canPlay check runs once per session on each load, and items keep that answer until the
     * next load.
     */
    private fun TranscriptionSession.toItem() = TranscriptionItem(
        id = id,
        text = processedText ?: originalText ?: plainText.orEmpty(),
        createdAt = createdAt,
        audioFileName = audioFileName,
        // An uploaded recording streams from storage; one that was not is played from this machine.
        canPlay = audioFileName != null && (audioFilePath != null || canPlayAudioUseCase(audioFileName)),
    )

    companion object {
        // Both the first page and each LoadMore step use this size.
        const val PAGE_SIZE = 20
    }
}
