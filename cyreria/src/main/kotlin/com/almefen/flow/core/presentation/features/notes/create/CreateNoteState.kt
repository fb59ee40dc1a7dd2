/*
 * Holds the immutable screen state for creating a note. Every field has a default, so
 * CreateNoteState() gives a blank starting state, and changed copies come from copy().
 */
package com.almefen.flow.core.presentation.features.notes.create

data class CreateNoteState(
    val title: String = "",
    val originalTranscription: String = "",
    val enhancedTranscription: String = "",
    val showTitleDialog: Boolean = false,
    val showNewNoteDialog: Boolean = false,
    val recordingDuration: String = "",
    val isTranscribing: Boolean = false,
    val isProcessing: Boolean = false,
    val recordingState: RecordingState = RecordingState.STOPPED,
    val content: String = "",
    val isLoading: Boolean = false,
    val isTitleConfirmed: Boolean = false,
) {
    /**
     * Recording has just these two values, with no paused state.
     */
    enum class RecordingState {
        STOPPED, RECORDING
    }
}
