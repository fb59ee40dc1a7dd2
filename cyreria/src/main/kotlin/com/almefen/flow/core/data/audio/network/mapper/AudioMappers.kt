/*
 * Copies transcription sessions, stats and word usage between the domain models, the local
 * database entities and the network DTOs. Every function maps same-named fields one to one with no
 * value changes. The one exception is the stats entity, which also needs a row id and gets the
 * user id for it.
 */
package com.almefen.flow.core.data.audio.network.mapper

import com.almefen.flow.core.data.audio.network.dto.TranscriptionStatsDto
import com.almefen.flow.core.data.auth.network.dto.UserUsageDto
import com.almefen.flow.core.data.database.entity.TranscriptionSessionEntity
import com.almefen.flow.core.data.database.entity.TranscriptionStatsEntity
import com.almefen.flow.core.data.database.entity.UserUsageEntity
import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.audio.entities.TranscriptionStats
import com.almefen.flow.core.domain.auth.entities.UserUsage

/**
 * Named arguments match fields by name. A field added to both classes needs an entry here, or it
 * fails to compile or silently takes the entity's default.
 */
fun TranscriptionSession.toEntity() = TranscriptionSessionEntity(
    id = id, userId = userId, audioFilePath = audioFilePath, audioFileName = audioFileName,
    audioFileSize = audioFileSize, audioDuration = audioDuration, originalText = originalText,
    processedText = processedText, languageCode = languageCode, confidenceScore = confidenceScore,
    words = words, context = context, plainText = plainText, processingStartedAt = processingStartedAt,
    processingCompletedAt = processingCompletedAt, createdAt = createdAt, updatedAt = updatedAt,
)

/**
 * This is the exact mirror of the domain-to-entity mapping, so a session round-trips unchanged
 * through the database.
 */
fun TranscriptionSessionEntity.toDomain() = TranscriptionSession(
    id = id, userId = userId, audioFilePath = audioFilePath, audioFileName = audioFileName,
    audioFileSize = audioFileSize, audioDuration = audioDuration, originalText = originalText,
    processedText = processedText, languageCode = languageCode, confidenceScore = confidenceScore,
    words = words, context = context, plainText = plainText, processingStartedAt = processingStartedAt,
    processingCompletedAt = processingCompletedAt, createdAt = createdAt, updatedAt = updatedAt,
)

/** One row per user, so the user id is the key. */
fun TranscriptionStats.toEntity() = TranscriptionStatsEntity(id = userId, userId = userId, wpm = wpm, timeSaved = timeSaved, words = words)

/**
 * The entity's id is dropped because it always equals userId when written by the mapper above.
 */
fun TranscriptionStatsEntity.toDomain() = TranscriptionStats(userId = userId, words = words, wpm = wpm, timeSaved = timeSaved)

/**
 * The DTO has the same four fields as the domain stats, so stats go to the server with nothing
 * lost.
 */
fun TranscriptionStats.toDto() = TranscriptionStatsDto(userId = userId, words = words, wpm = wpm, timeSaved = timeSaved)

/**
 * A server row missing words, wpm or time_saved arrives here as zero through the DTO's defaults,
 * and those zeros pass through unchanged.
 */
fun TranscriptionStatsDto.toDomain() = TranscriptionStats(userId = userId, words = words, wpm = wpm, timeSaved = timeSaved)

/**
 * Quotas and used counts are copied as sent, and no remaining-word figure is worked out here. For
 * example, a monthly quota of 2000 with 500 used stays 2000 and 500.
 */
fun UserUsageDto.toDomain() = UserUsage(
    userId = userId, monthlyWordQuota = monthlyWordQuota, monthlyWordsUsed = monthlyWordsUsed,
    rewardWordQuota = rewardWordQuota, rewardWordsUsed = rewardWordsUsed, cycleStartDate = cycleStartDate,
)

/**
 * Writes the same six usage fields to the entity that the DTO mapping reads, so cached usage
 * matches what the server returned.
 */
fun UserUsage.toEntity() = UserUsageEntity(
    userId = userId, monthlyWordQuota = monthlyWordQuota, monthlyWordsUsed = monthlyWordsUsed,
    rewardWordQuota = rewardWordQuota, rewardWordsUsed = rewardWordsUsed, cycleStartDate = cycleStartDate,
)

/**
 * Reading back from the cache rebuilds the usage from those six stored fields only.
 */
fun UserUsageEntity.toDomain() = UserUsage(
    userId = userId, monthlyWordQuota = monthlyWordQuota, monthlyWordsUsed = monthlyWordsUsed,
    rewardWordQuota = rewardWordQuota, rewardWordsUsed = rewardWordsUsed, cycleStartDate = cycleStartDate,
)
