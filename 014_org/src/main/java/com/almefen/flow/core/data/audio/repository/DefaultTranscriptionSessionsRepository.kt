package com.almefen.flow.core.data.audio.repository

import com.almefen.flow.core.data.audio.network.api.TranscriptionSessionsApi
import com.almefen.flow.core.data.audio.network.mapper.toData
import com.almefen.flow.core.data.audio.network.mapper.toDomain
import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import java.util.concurrent.CancellationException

/**
 * Turns every API call's outcome into a Result, so callers never see exceptions, except coroutine
 * cancellation.
 */
class DefaultTranscriptionSessionsRepository(
    private val transcriptionSessionsApi: TranscriptionSessionsApi
) : TranscriptionSessionsRepository {
    override suspend fun save(transcriptionSession: TranscriptionSession): Result<Unit> {
        return try {
            transcriptionSessionsApi.save(transcriptionSession.toData())
            Result.Success(Unit)
        } catch (e: CancellationException) {
            // Cancellation must be rethrown so the calling coroutine stops. Without this, the
            // Throwable branch below would swallow it as a Failure.
            throw e
        } catch (e: Throwable) {
            // Timeouts and client request errors map to NetworkError; any other throwable becomes
            // UnknownError, which keeps the cause.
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
            Result.Success(domainSessions)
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

    /**
     * The dates are passed through as strings unchanged; their format is checked by neither this
     * class nor the API call here.
     */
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
            Result.Success(domainSessions)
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

    override suspend fun delete(id: String): Result<Unit> {
        return try {
            transcriptionSessionsApi.delete(id)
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
