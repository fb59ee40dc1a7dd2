/*
 * Replaces the client's HTTP engine in tests. Each request is recorded into requests and then
 * handed to the test's reply, so a test can check both what was sent and what came back. The json
 * and respondFile helpers build the replies.
 */
package com.welvavex.kmp.cityworks.api

import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf

/** A recorded request: path after the base URL, headers and body text. */
class Recorded(val path: String, val authorization: String?, val contentType: String?, val body: String)

/** A MockEngine that records every request and answers from [reply] by path. */
class MockServer(private val reply: suspend MockRequestHandleScope.(Recorded) -> HttpResponseData) {
    val requests = mutableListOf<Recorded>()

    /**
     * For example, /cw/Services/AMS/WorkOrder/Create is recorded as Services/AMS/WorkOrder/Create;
     * a path without the /cw/ prefix is kept whole.
     */
    val engine = MockEngine { request: HttpRequestData ->
        val recorded = Recorded(
            path = request.url.encodedPath.removePrefix("/cw/"),
            authorization = request.headers[HttpHeaders.Authorization],
            contentType = request.body.contentType?.toString(),
            body = request.body.toByteArray().decodeToString(),
        )
        // The request is recorded before reply runs, so a reply that throws still leaves its
        // request in the list.
        requests += recorded
        reply(recorded)
    }

    fun client() = CityworksClient(BASE_URL, engine)

    companion object {
        const val BASE_URL = "http://cityworks.test/cw"
    }
}

fun MockRequestHandleScope.json(body: String, status: HttpStatusCode = HttpStatusCode.OK) =
    respond(body, status, headersOf(HttpHeaders.ContentType, "application/json"))

fun MockRequestHandleScope.respondFile() =
    respond("file-bytes", HttpStatusCode.OK, headersOf(HttpHeaders.ContentType, "application/octet-stream"))
