/*
 * Holds one user's transcription record: audio file details, original and processed text, and
 * timing values, most of them nullable.
 */
package com.almefen.flow.core.domain.audio.entities

import com.almefen.flow.core.domain.values.generateUuid

/**
 * id comes from generateUuid() only when none is passed; copy() keeps it.
 */
data class TranscriptionSession(
    val id: String = generateUuid(),
    val userId: String,
    val audioFilePath: String?,
    val audioFileName: String?,
    val audioFileSize: Long?,
    val audioDuration: Double?,
    val originalText: String?,
    val processedText: String?,
    val languageCode: String,
    val confidenceScore: Double?,
    val words: Int?,
    val context: String?,
    val plainText: String?,
    val processingStartedAt: Long?,
    val processingCompletedAt: Long?,
    val createdAt: Long,
    val updatedAt: Long
)
