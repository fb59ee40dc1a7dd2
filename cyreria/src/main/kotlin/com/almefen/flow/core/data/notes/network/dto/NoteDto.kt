package com.almefen.flow.core.data.notes.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of the `notes` table. [transcriptionSessions] is the joined recording row; it is only
 * read, never sent (null properties are left out of sent JSON).
 */
@Serializable
data class NoteDto(
    val id: String,
    @SerialName("transcription_session_id") val transcriptionSessionId: String? = null,
    @SerialName("user_id") val userId: String,
    val title: String,
    val content: String,
    val summary: String? = null,
    val tags: List<String> = emptyList(),
    val category: String? = null,
    @SerialName("is_favorite") val isFavorite: Boolean = false,
    @SerialName("is_archived") val isArchived: Boolean = false,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("transcription_sessions") val transcriptionSessions: NoteSessionDto? = null,
)

@Serializable
data class NoteSessionDto(
    val id: String,
    @SerialName("audio_file_path") val audioFilePath: String? = null,
    @SerialName("audio_file_name") val audioFileName: String? = null,
    @SerialName("audio_duration") val audioDuration: Double? = null,
)
