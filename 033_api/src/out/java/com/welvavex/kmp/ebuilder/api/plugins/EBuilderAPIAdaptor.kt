/*
 * Ktor client plugin that rescues error responses. A body that should be JSON may have HTML after
 * it: the plugin cuts the body at the last HTML marker and decodes the part before it, but only
 * when the caller asked for AuthResponse.
 */
package com.welvavex.kmp.ebuilder.api.plugins

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

/**
 * Unknown keys are ignored, so extra fields in an error body do not make decoding fail.
 */
private val json = Json { ignoreUnknownKeys = true }

// Non-OK JSON responses may carry a trailing HTML error page; strip it and decode the JSON part.
val EbuilderAPIAdaptorPlugin = createClientPlugin("EBuilderAPIAdaptorPlugin") {
    val startOfErrorHtml = "<!DOCTYPE html>"

    // Returning null leaves the body to the normal converters.
    transformResponseBody { response, _, requestedType ->
        if (response.status == HttpStatusCode.OK) return@transformResponseBody null
        if (response.contentType()?.withoutParameters()?.match(ContentType.Application.Json) != true) {
            return@transformResponseBody null
        }
        val badResponse = response.bodyAsText()
        val jsonEnd = badResponse.lastIndexOf(startOfErrorHtml)
        // The value is -1 when the marker is missing and 0 when the body starts with HTML, so both
        // cases fall through. Example: for {"e":1}<!DOCTYPE html>… the marker is at 7, and the
        // payload is {"e":1}.
        if (jsonEnd <= 0) return@transformResponseBody null
        val jsonPayload = badResponse.substring(0, jsonEnd)
        when (requestedType.type) {
            AuthResponse::class -> json.decodeFromString<AuthResponse>(jsonPayload)
            else -> null
        }
    }
}
