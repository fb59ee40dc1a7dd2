/*
 * Converts transcription sessions in both directions between the network DTO and the domain model.
 * Every field except the timestamps is copied as it is. The timestamps are changed with
 * toTimeMillis going to the domain and with toTimeString going back, so a session can pass through
 * both functions. The processing start and completion times may be null, and the safe calls keep
 * them null.
 */
package com.almefen.flow.core.data.audio.network.mapper

import com.almefen.flow.core.data.audio.network.dto.TranscriptionSessionDto
import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.utils.toTimeMillis
import com.almefen.flow.core.domain.utils.toTimeString

/**
 * createdAt and updatedAt are always converted. The processing timestamps are converted only when
 * present, so a session that was never processed maps without error.
 */
fun TranscriptionSessionDto.toDomain() = TranscriptionSession(
    id = id,
    userId = userId,
    audioFilePath = audioFilePath,
    audioFileName = audioFileName,
    audioFileSize = audioFileSize,
    audioDuration = audioDuration,
    originalText = originalText,
    processedText = processedText,
    languageCode = languageCode,
    confidenceScore = confidenceScore,
    words = words,
    context = context,
    plainText = plainText,
    processingStartedAt = processingStartedAt?.toTimeMillis(),
    processingCompletedAt = processingCompletedAt?.toTimeMillis(),
    createdAt = createdAt.toTimeMillis(),
    updatedAt = updatedAt.toTimeMillis()
)

fun TranscriptionSession.toData() = TranscriptionSessionDto(
    id = id,
    userId = userId,
    audioFilePath = audioFilePath,
    audioFileName = audioFileName,
    audioFileSize = audioFileSize,
    audioDuration = audioDuration,
    originalText = originalText,
    processedText = processedText,
    languageCode = languageCode,
    confidenceScore = confidenceScore,
    words = words,
    context = context,
    plainText = plainText,
    processingStartedAt = processingStartedAt?.toTimeString(),
    processingCompletedAt = processingCompletedAt?.toTimeString(),
    createdAt = createdAt.toTimeString(),
    updatedAt = updatedAt.toTimeString()
)
