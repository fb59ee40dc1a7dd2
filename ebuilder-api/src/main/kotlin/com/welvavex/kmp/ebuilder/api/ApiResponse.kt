/*
 * Wraps one call's outcome: a success flag, an optional body, an optional HTTP status and an
 * optional message.
 */
package com.welvavex.kmp.ebuilder.api

import io.ktor.http.HttpStatusCode

/**
 * Generic API response wrapper
 */
data class ApiResponse<T>(
    val isSuccessful: Boolean,
    val responseBody: T?,
    val code: HttpStatusCode? = null,
    val message: String? = null,
) {
    fun body(): T? = responseBody
}
