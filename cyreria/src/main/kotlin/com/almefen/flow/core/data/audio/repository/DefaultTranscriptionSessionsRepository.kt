/*
 * Keeps transcription sessions in step between a remote API and a local DAO store. Writes and
 * deletes go to the server first and touch the local table only after the server call returns.
 * Reads copy what the server sends into the local table and fall back to it when the call fails. A
 * collector started at construction empties the table on sign-out. Each method catches everything
 * except cancellation and maps it through the same three-way error mapping.
 */
package com.almefen.flow.core.data.audio.repository

import com.almefen.flow.core.data.audio.network.api.TranscriptionSessionsApi
import com.almefen.flow.core.data.audio.network.mapper.toData
import com.almefen.flow.core.data.audio.network.mapper.toDomain
import com.almefen.flow.core.data.audio.network.mapper.toEntity
import com.almefen.flow.core.data.database.dao.TranscriptionSessionDao
import com.almefen.flow.core.domain.auth.events.AuthEvent
import com.almefen.flow.core.domain.auth.events.AuthEventHandler
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.utils.toTimeMillis
import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Turns every API call's outcome into a Result, so callers never see exceptions, except coroutine
 * cancellation. Sessions are also kept on this machine: a read the server cannot answer falls
 * back to that copy, and signing out clears it.
 */
class DefaultTranscriptionSessionsRepository(
    private val transcriptionSessionsApi: TranscriptionSessionsApi,
    private val transcriptionSessionDao: TranscriptionSessionDao,
    authEventHandler: AuthEventHandler,
    coroutineContextProvider: CoroutineContextProvider,
) : TranscriptionSessionsRepository {
    init {
        // Runs on the io context for as long as the auth event flow keeps emitting; only SignedOut
        // acts, and other events are ignored.
        CoroutineScope(coroutineContextProvider.io).launch {
            authEventHandler.listen().collect { event ->
                if (event == AuthEvent.SignedOut) transcriptionSessionDao.clearAll()
            }
        }
    }

    override suspend fun save(transcriptionSession: TranscriptionSession): Result<Unit> {
        return try {
            transcriptionSessionsApi.save(transcriptionSession.toData())
            // Stored locally only after the server accepted it, so a thrown API call leaves the
            // local table untouched. If this local write throws instead, the caller gets a Failure
            // even though the server already holds the session.
            transcriptionSessionDao.upsertAll(listOf(transcriptionSession.toEntity()))
            Result.Success(Unit)
        } catch (e: CancellationException) {
            // Rethrown so structured cancellation still propagates instead of being turned into a
            // Failure.
            throw e
        } catch (e: Throwable) {
            // Timeouts map to Timeout, Ktor's ClientRequestException maps to ServerError, and
            // anything else, including local database errors, becomes UnknownError carrying the
            // throwable.
            val error: AppError = when (e) {
                is HttpRequestTimeoutException -> NetworkError.Timeout
                is ClientRequestException -> NetworkError.ServerError
                else -> UnknownError(e)
            }
            Result.Failure(error)
        }
    }

    override suspend fun get(userId: String): Result<List<TranscriptionSession>> {
        return try {
            val sessions = transcriptionSessionsApi.get(userId)
            val domainSessions = sessions.map { it.toDomain() }
            // Cached before returning, so a later failed read for this user can serve this list.
            transcriptionSessionDao.upsertAll(domainSessions.map { it.toEntity() })
            Result.Success(domainSessions)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // A database error here is swallowed into an empty list, and an empty cache counts as
            // a miss. For example, no stored sessions plus a timeout gives Failure(Timeout), not
            // an empty Success.
            val local = runCatching { transcriptionSessionDao.getByUserId(userId) }.getOrDefault(emptyList())
            if (local.isNotEmpty()) return Result.Success(local.map { it.toDomain() })
            val error: AppError = when (e) {
                is HttpRequestTimeoutException -> NetworkError.Timeout
                is ClientRequestException -> NetworkError.ServerError
                else -> UnknownError(e)
            }
            Result.Failure(error)
        }
    }

    override suspend fun get(
        userId: String,
        startDate: String,
        endDate: String
    ): Result<List<TranscriptionSession>> {
        return try {
            val sessions = transcriptionSessionsApi.get(
                userId = userId,
                startDate = startDate,
                endDate = endDate
            )
            val domainSessions = sessions.map { it.toDomain() }
            transcriptionSessionDao.upsertAll(domainSessions.map { it.toEntity() })
            Result.Success(domainSessions)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val local = runCatching {
                // The server receives the date strings unchanged, while the local query takes them
                // as millisecond values. If toTimeMillis throws, runCatching turns that into an
                // empty list, and the original network error is reported instead.
                transcriptionSessionDao.getByUserIdBetween(userId, startDate.toTimeMillis(), endDate.toTimeMillis())
            }.getOrDefault(emptyList())
            if (local.isNotEmpty()) return Result.Success(local.map { it.toDomain() })
            val error: AppError = when (e) {
                is HttpRequestTimeoutException -> NetworkError.Timeout
                is ClientRequestException -> NetworkError.ServerError
                else -> UnknownError(e)
            }
            Result.Failure(error)
        }
    }

    override suspend fun delete(id: String): Result<Unit> {
        return try {
            // Server first: if this call fails, the local row is kept, so the session still
            // appears in fallback reads.
            transcriptionSessionsApi.delete(id)
            transcriptionSessionDao.deleteById(id)
            Result.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val error: AppError = when (e) {
                is HttpRequestTimeoutException -> NetworkError.Timeout
                is ClientRequestException -> NetworkError.ServerError
                else -> UnknownError(e)
            }
            Result.Failure(error)
        }
    }
}
