/*
 * Usage statistics live in two places. The local database is read by get() and observe() and
 * written by save(); the server is read by fetch() and written by upload(). Nothing here copies
 * between them, so a caller that wants the server copy kept locally calls fetch() and then save().
 */
package com.almefen.flow.core.data.audio.repository

import com.almefen.flow.core.data.audio.network.api.TranscriptionStatsApi
import com.almefen.flow.core.data.audio.network.mapper.toDomain
import com.almefen.flow.core.data.audio.network.mapper.toDto
import com.almefen.flow.core.data.audio.network.mapper.toEntity
import com.almefen.flow.core.data.database.dao.TranscriptionStatsDao
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.audio.entities.TranscriptionStats
import com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DefaultTranscriptionStatsRepository(
    private val transcriptionStatsApi: TranscriptionStatsApi,
    private val transcriptionStatsDao: TranscriptionStatsDao,
) : TranscriptionStatsRepository {
    override suspend fun get(userId: String): Result<TranscriptionStats?> = runSafely {
        transcriptionStatsDao.getByUserId(userId)?.toDomain()
    }

    /**
     * Maps each value the stored-row flow emits; a missing row comes through as null.
     */
    override fun observe(userId: String): Flow<TranscriptionStats?> =
        transcriptionStatsDao.observeByUserId(userId).map { it?.toDomain() }

    override suspend fun save(stats: TranscriptionStats): Result<Unit> = runSafely {
        transcriptionStatsDao.upsert(stats.toEntity())
    }

    override suspend fun fetch(userId: String): Result<TranscriptionStats?> = runSafely {
        // Null when the server has no statistics for the user. Nothing is written locally.
        transcriptionStatsApi.get(userId)?.toDomain()
    }

    override suspend fun upload(stats: TranscriptionStats): Result<Unit> = runSafely {
        transcriptionStatsApi.upsert(stats.toDto())
    }
}
