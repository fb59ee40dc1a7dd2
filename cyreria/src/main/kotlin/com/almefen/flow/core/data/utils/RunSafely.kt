/*
 * Wraps a block so that a thrown exception comes back as a Result.Failure instead of escaping,
 * while cancellation is still rethrown. runSafely turns Ktor timeout and client request errors
 * into NetworkError values, and the deprecated safeCall reports every failure as UnknownError.
 */
package com.almefen.flow.core.data.utils

import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import java.util.concurrent.CancellationException

/**
 * Unlike runSafely, this reports network exceptions as UnknownError too.
 */
@Deprecated(message = "Use runSafely instead")
inline fun <T> safeCall(fetcher: () -> T): Result<T> {
    return try {
        Result.Success(fetcher())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.Failure(UnknownError(e))
    }
}

inline fun <T> runSafely(block: () -> T): Result<T> {
    return try {
        Result.Success(block())
    } catch (e: CancellationException) {
        // This is caught first so cancellation propagates instead of falling into the Throwable
        // branch and becoming a Failure.
        throw e
    } catch (throwable: Throwable) {
        // For example, a request timeout becomes Failure(NetworkError.Timeout); any unmatched
        // throwable is kept inside UnknownError.
        val error: AppError = when (throwable) {
            is HttpRequestTimeoutException -> NetworkError.Timeout
            is ClientRequestException -> NetworkError.ServerError
            else -> UnknownError(throwable)
        }
        Result.Failure(error)
    }
}
