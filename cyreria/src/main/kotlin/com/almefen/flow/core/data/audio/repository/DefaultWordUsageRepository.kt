/*
 * Both reads turn a missing row into a DataNotFound failure instead of a null success. update()
 * only reports to the server; the local copy changes only when save() is called, for example with
 * the result of a fresh fetch().
 */
package com.almefen.flow.core.data.audio.repository

import com.almefen.flow.core.data.audio.network.api.WordUsageApi
import com.almefen.flow.core.data.audio.network.mapper.toDomain
import com.almefen.flow.core.data.audio.network.mapper.toEntity
import com.almefen.flow.core.data.database.dao.UserUsageDao
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.auth.entities.UserUsage
import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.values.PersistenceError
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The server keeps the word quota; [fetch] reads it there, [getByUserId] reads the copy on this
 * machine, and [update] reports dictated words through the server function.
 */
class DefaultWordUsageRepository(
    private val wordUsageApi: WordUsageApi,
    private val userUsageDao: UserUsageDao,
) : WordUsageRepository {
    override suspend fun fetch(userId: String): Result<UserUsage> =
        runSafely { wordUsageApi.getUsage(userId)?.toDomain() }.orNotFound()

    override suspend fun save(stats: UserUsage): Result<Unit> = runSafely {
        userUsageDao.upsert(stats.toEntity())
    }

    override suspend fun getByUserId(userId: String): Result<UserUsage> =
        runSafely { userUsageDao.getByUserId(userId)?.toDomain() }.orNotFound()

    /**
     * Unlike the reads above, a missing row is emitted as null rather than as a failure.
     */
    override fun observe(userId: String): Flow<UserUsage?> =
        userUsageDao.observeByUserId(userId).map { it?.toDomain() }

    override suspend fun update(userId: String, words: Int): Result<Unit> = runSafely {
        // Sends the word count as given; no local row is touched.
        wordUsageApi.update(userId, words)
    }

    /**
     * A failure from the call passes through untouched. Success(null) becomes
     * Failure(DataNotFound), and Success(usage) is kept.
     */
    private fun Result<UserUsage?>.orNotFound(): Result<UserUsage> = flatMap { usage ->
        if (usage == null) Result.Failure(PersistenceError.DataNotFound) else Result.Success(usage)
    }
}
