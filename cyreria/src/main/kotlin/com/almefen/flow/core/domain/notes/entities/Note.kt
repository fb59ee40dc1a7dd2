package com.almefen.flow.core.domain.notes.entities

/**
 * A quick note; a note made by voice keeps a link to its recording in [transcriptionSession].
 */
data class Note(
    val id: String,
    val userId: String,
    val title: String,
    val content: String,
    val summary: String?,
    val tags: List<String>,
    val category: String?,
    val isFavorite: Boolean,
    val isArchived: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val transcriptionSessionId: String?,
    val transcriptionSession: TranscriptionSession?,
) {
    /** The parts of the recording a note shows: its file and length in seconds. */
    data class TranscriptionSession(
        val id: String,
        val audioFileName: String? = null,
        val audioFilePath: String? = null,
        val audioDuration: Double?,
    )
}
