/*
 * Wraps a call outcome: a success flag, an optional body, and on failure the HTTP status and
 * message.
 */
package com.welvavex.kmp.ebuilder.gis.api

import io.ktor.http.HttpStatusCode

data class ApiResponse<T : Any>(val isSuccessful: Boolean, val responseBody: T?, val code: HttpStatusCode? = null, val message: String? = null) {

    fun body(): T? {
        return responseBody
    }
}
