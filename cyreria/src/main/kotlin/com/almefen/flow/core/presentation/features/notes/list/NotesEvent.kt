/*
 * Events the notes list handles: initialization, opening a note, search edits, and starting or
 * stopping audio.
 */
package com.almefen.flow.core.presentation.features.notes.list

sealed interface NotesEvent {
    data object Initialize : NotesEvent
    data class NoteClick(val noteId: String) : NotesEvent
    data class SearchQueryChanged(val query: String) : NotesEvent
    data class PlayAudio(val noteId: String, val fileName: String) : NotesEvent
    data object StopAudio : NotesEvent
}
