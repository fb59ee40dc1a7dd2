@file:JvmName("EbuilderApiInterfaceKt")

package com.welvavex.kmp.ebuilder.api

import com.welvavex.kmp.util.errorLog
import io.ktor.client.plugins.ResponseException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Safely calls an API function and wraps the result to handle common network exceptions.
 *
 * This generic function executes a suspending lambda and catches two main types of errors:
 * 1. [ResponseException]: For HTTP error responses (e.g., 401 Unauthorized).
 * 2. [Exception]: For all other unexpected errors like network connectivity issues.
 *
 * @param T The expected type of the data returned by the API call.
 * @param block The suspending lambda that performs the network request and returns data of type [T].
 * @return An [ApiResponse] indicating either a success with data or a failure with a specific status code.
 */
suspend fun <T> tryCallApi(
    block: suspend () -> T
): ApiResponse<T> =
    try {
        // If the block completes without an exception, we have a success.
        ApiResponse(success = true, data = block())
    } catch (e: ResponseException) {
        // Handles HTTP errors (e.g., 401, 404, 500).
        errorLog("Failed to call API", e)
        // Extract the status code directly from the exception's response object.
        ApiResponse(success = false, data = null, statusCode = e.response.status, errorMessage = e.message)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Handles other errors, such as no internet connectivity, serialization issues, etc.
        errorLog("Failed to call API", e)
        // For other errors, the status code is unknown, so it is set to null.
        ApiResponse(success = false, data = null, statusCode = null, errorMessage = null)
    }
