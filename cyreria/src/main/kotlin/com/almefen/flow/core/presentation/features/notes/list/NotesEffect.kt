/*
 * One-off notes-list effects; the sole effect navigates to a note by id.
 */
package com.almefen.flow.core.presentation.features.notes.list

sealed interface NotesEffect {
    data class NavigateToNote(val noteId: String) : NotesEffect
}
