/*
 * Runs an API call and wraps its outcome in an ApiResponse, reporting HTTP response errors as a
 * failed result rather than a throw.
 */
package com.welvavex.kmp.ebuilder.gis.api

import com.welvavex.kmp.util.errorLog
import io.ktor.client.plugins.ResponseException
import io.ktor.http.HttpStatusCode

/**
 * Execute an API call and wraps the result in an [ApiResponse].
 */
suspend fun <T> tryCallApi(block: suspend () -> T): ApiResponse<T> =
    try {
        // Any exception other than ResponseException escapes to the caller.
        val result = block()
        ApiResponse(true, result)
    } catch (e: ResponseException) {
        val statusCode: HttpStatusCode = e.response.status
        val errorMessage: String? = e.message
        errorLog("Failed to call API", throwable = e)
        ApiResponse(false, null, statusCode, errorMessage)
    }
