/*
 * Runs HttpClients on a MockEngine that always answers 403 with a fixed body and content type,
 * with ebuilderAPIAdaptorPlugin installed next to ContentNegotiation. The tests expect a JSON
 * error followed by an HTML page to still decode as AuthResponse.AuthError, while an HTML page
 * alone, or that mixed body read as another type, fails to decode.
 */
package com.welvavex.kmp.ebuilder.api

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.plugins.ebuilderAPIAdaptorPlugin
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class EbuilderAPIAdaptorPluginTest {
    private val error = """{"Code":403,"Detail":"Forbidden","ErrorText":"Account locked"}"""
    private val html = "<!DOCTYPE html><html><body>Error</body></html>"

    /**
     * expectSuccess stays at its default of false, so the 403 status alone does not throw and
     * body() goes on to decode.
     */
    private fun client(body: String, type: ContentType) = HttpClient(MockEngine {
        respond(body, HttpStatusCode.Forbidden, headersOf(HttpHeaders.ContentType, type.toString()))
    }) {
        install(ebuilderAPIAdaptorPlugin)
        install(ContentNegotiation) { json() }
    }

    @Test
    fun jsonBeforeAnAppendedErrorPageIsDecoded() = runBlocking<Unit> {
        // The appended HTML page sits after the closing brace of the JSON error.
        val auth = client(error + html, ContentType.Application.Json).get("http://127.0.0.1/login").body<AuthResponse>()
        assertEquals(AuthResponse.AuthError(403, "Forbidden", "Account locked"), auth)
    }

    @Test
    fun otherResponsesAreLeftToTheDefaultDecoding() = runBlocking<Unit> {
        // Plain JSON error: the plugin steps aside and ContentNegotiation decodes it.
        assertEquals(
            AuthResponse.AuthError(403, "Forbidden", "Account locked"),
            client(error, ContentType.Application.Json).get("http://127.0.0.1/login").body<AuthResponse>(),
        )
        // An error page alone, or a type other than AuthResponse, is not rescued.
        assertFailsWith<Exception> { client(html, ContentType.Application.Json).get("http://127.0.0.1/login").body<AuthResponse>() }
        // The same mixed body, read as a Map from another path, is expected to fail.
        assertFailsWith<Exception> { client(error + html, ContentType.Application.Json).get("http://127.0.0.1/x").body<Map<String, String>>() }
    }
}
