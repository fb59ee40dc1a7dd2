package com.almefen.flow.stubs.hosts

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import java.net.ServerSocket

/** Runs [block] against the hosts served on a free loopback port, through a real HTTP client. */
fun withHosts(block: suspend HostsClient.() -> Unit) {
    val port = ServerSocket(0).use { it.localPort }
    val server = startHosts(port)
    val client = HttpClient(CIO) { expectSuccess = false }
    try {
        runBlocking { HostsClient(client, "http://127.0.0.1:$port").block() }
    } finally {
        client.close()
        server.stop(0, 0)
    }
}

class HostsClient(private val client: HttpClient, private val base: String) {
    class Answer(val status: Int, val text: String, val headers: io.ktor.http.Headers) {
        val json: JsonElement get() = hostJson.parseToJsonElement(text)
    }

    suspend fun call(
        method: HttpMethod, path: String, body: String? = null, token: String? = null,
        extra: HttpRequestBuilder.() -> Unit = {},
    ): Answer {
        val response: HttpResponse = client.request(base + path) {
            this.method = method
            header("apikey", DEFAULT_ANON_KEY)
            header("Authorization", "Bearer ${token ?: DEFAULT_ANON_KEY}")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            extra()
        }
        return Answer(response.status.value, response.bodyAsText(), response.headers)
    }
}
