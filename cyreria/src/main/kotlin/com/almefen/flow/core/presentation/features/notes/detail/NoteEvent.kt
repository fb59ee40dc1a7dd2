/*
 * The actions the note detail logic accepts: load, edit content, save and delete.
 */
package com.almefen.flow.core.presentation.features.notes.detail

sealed class NoteEvent {

    data object LoadInitialState : NoteEvent()

    /**
     * The only event that carries data; the others are singletons.
     */
    data class UpdateContent(val content: String) : NoteEvent()

    data object SaveNote : NoteEvent()

    data object DeleteNote : NoteEvent()

}
