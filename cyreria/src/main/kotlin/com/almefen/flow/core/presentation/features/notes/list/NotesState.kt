/*
 * Immutable notes-screen state: search text, audio-note items, recording, loading and error flags.
 */
package com.almefen.flow.core.presentation.features.notes.list

import kotlinx.datetime.LocalDate

import kotlin.time.Duration

data class NotesState(
    val searchQuery: String = "",
    val notes: List<AudioNote> = emptyList(),
    val isRecording: Boolean = false,
    val isLoading: Boolean = true,
    val error: String? = null,
) {
    /**
     * One list row; duration and audioFileName may be null, as NotesMapper leaves them.
     */
    data class AudioNote(
        val id: String,
        val title: String,
        val transcription: String,
        val duration: Duration?,
        val createdAt: LocalDate,
        val audioFileName: String?,
        val isPlaying: Boolean,
    )
}
