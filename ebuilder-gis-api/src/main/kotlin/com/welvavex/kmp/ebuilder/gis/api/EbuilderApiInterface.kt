/*
 * Runs a suspending API call and turns an HTTP error response into an unsuccessful ApiResponse.
 */
package com.welvavex.kmp.ebuilder.gis.api

import com.welvavex.kmp.util.errorLog

import io.ktor.client.plugins.ResponseException

internal suspend fun <T : Any> tryCallApi(block: suspend () -> T): ApiResponse<T> {
    return try {
        ApiResponse(true, block())
    } catch (e: ResponseException) {
        errorLog("Failed to call API", e)
        ApiResponse(false, null, code =e.response.status, message = e.message)
    }
}
