@file:JvmName("EbuilderApiInterfaceKt")

package com.welvavex.kmp.ebuilder.api

import com.welvavex.kmp.util.errorLog

import io.ktor.client.plugins.ResponseException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Turns any Exception from block, cancellation aside, into a failed ApiResponse instead of rethrowing it.
 */
suspend fun <T> tryCallApi(block: suspend () -> T): ApiResponse<T> = try {
    ApiResponse(true, block(), null, null)
} catch (e: ResponseException) {
    errorLog("Failed to call API", e)
    // Only ResponseException carries an HTTP status and message; other failures leave both null.
    ApiResponse(false, null, e.response.status, e.message)
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    errorLog("Failed to call API", e)
    ApiResponse(false, null)
}
