package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Local copy of a transcription session; timestamps are epoch milliseconds.
 */
@Entity(tableName = "transcription_sessions")
data class TranscriptionSessionEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "audio_file_path")
    val audioFilePath: String?,
    @ColumnInfo(name = "audio_file_name")
    val audioFileName: String?,
    @ColumnInfo(name = "audio_file_size")
    val audioFileSize: Long?,
    @ColumnInfo(name = "audio_duration")
    val audioDuration: Double?,
    @ColumnInfo(name = "original_text")
    val originalText: String?,
    @ColumnInfo(name = "processed_text")
    val processedText: String?,
    @ColumnInfo(name = "language_code")
    val languageCode: String,
    @ColumnInfo(name = "confidence_score")
    val confidenceScore: Double?,
    @ColumnInfo(name = "words")
    val words: Int?,
    @ColumnInfo(name = "context")
    val context: String?,
    @ColumnInfo(name = "plain_text")
    val plainText: String?,
    @ColumnInfo(name = "processing_started_at")
    val processingStartedAt: Long?,
    @ColumnInfo(name = "processing_completed_at")
    val processingCompletedAt: Long?,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
)
