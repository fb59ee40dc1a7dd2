/*
 * Lists the inputs the create-note screen can send: recording control, title and new-note dialog
 * actions, navigation and saving. Most are singleton objects.
 */
package com.almefen.flow.core.presentation.features.notes.create

sealed interface CreateNoteEvent {
    data object Initialize : CreateNoteEvent

    data object StartRecording : CreateNoteEvent

    data object Reset : CreateNoteEvent

    data object StopRecording : CreateNoteEvent

    data class TitleChanged(val title: String) : CreateNoteEvent

    data object DismissTitleDialog : CreateNoteEvent

    data object ConfirmTitleDialog : CreateNoteEvent

    data object DismissNewNoteDialog : CreateNoteEvent

    data object NavigateBack : CreateNoteEvent

    /**
     * Only this event and TitleChanged carry data; here it is the note text.
     */
    data class SaveNoteClick(val content: String) : CreateNoteEvent
}
