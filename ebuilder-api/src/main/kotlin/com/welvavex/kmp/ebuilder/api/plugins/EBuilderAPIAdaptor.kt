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
 * Error bodies may carry fields AuthResponse does not declare; ignoring them keeps decoding from
 * failing.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * For non-OK JSON responses that have HTML content appended, looks for that specific HTML content.
 * Then we can try to extract just the JSON content and deserialise that.
 */
val ebuilderAPIAdaptorPlugin: ClientPlugin<Unit> = createClientPlugin("EBuilderAPIAdaptorPlugin") {
    val startOfErrorHtml = "<!DOCTYPE html>"

        transformResponseBody { response, _, requestedType ->
        if(response.status == HttpStatusCode.OK) {
            return@transformResponseBody null
        }

        val type = response.contentType()
        if(type?.withoutParameters()?.match(ContentType.Application.Json) != true) {
            return@transformResponseBody null
        }

        val badResponse = response.bodyAsText()

        // find index of "<!DOCTYPE html>
        val jsonEnd = badResponse.lastIndexOf(startOfErrorHtml)

        // -1 means no HTML was appended; 0 means the body is only HTML, so no JSON comes before
        // it.
        if(jsonEnd <= 0) {
            return@transformResponseBody null
        }

        val rawJSON = badResponse.substring(0, jsonEnd)

        // Only AuthResponse is recovered here; any other requested type falls through to the
        // default handling.
        if(requestedType.type == AuthResponse::class) {
            return@transformResponseBody json.decodeFromString(AuthResponse.serializer(), rawJSON)
        }

        return@transformResponseBody null
    }
}
