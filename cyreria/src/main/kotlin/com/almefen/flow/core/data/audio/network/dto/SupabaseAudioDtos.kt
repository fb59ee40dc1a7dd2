package com.almefen.flow.core.data.audio.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the `prompt_templates` table. */
@Serializable
data class PromptTemplateDto(
    val id: String,
    val context: String,
    val name: String,
    val description: String? = null,
    @SerialName("system_prompt") val systemPrompt: String,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)

/** A row of the `transcription_sessions` table; timestamps are ISO-8601 strings. */
@Serializable
data class TranscriptionSessionDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("audio_file_path") val audioFilePath: String? = null,
    @SerialName("audio_file_name") val audioFileName: String? = null,
    @SerialName("audio_file_size") val audioFileSize: Long? = null,
    @SerialName("audio_duration") val audioDuration: Double? = null,
    @SerialName("original_text") val originalText: String? = null,
    @SerialName("processed_text") val processedText: String? = null,
    @SerialName("language_code") val languageCode: String,
    @SerialName("confidence_score") val confidenceScore: Double? = null,
    val words: Int? = null,
    val context: String? = null,
    @SerialName("plain_text") val plainText: String? = null,
    @SerialName("processing_started_at") val processingStartedAt: String? = null,
    @SerialName("processing_completed_at") val processingCompletedAt: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)

/** A row of the `transcription_stats` table, one per user. */
@Serializable
data class TranscriptionStatsDto(
    @SerialName("user_id") val userId: String,
    val words: Int = 0,
    val wpm: Double = 0.0,
    @SerialName("time_saved") val timeSaved: Long = 0,
)
