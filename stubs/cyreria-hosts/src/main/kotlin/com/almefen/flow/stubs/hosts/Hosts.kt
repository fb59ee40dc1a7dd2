// Stand-in for the outside hosts CyreRia talks to (Supabase auth, PostgREST tables, edge functions and
// storage; Deepgram and Soniox speech-to-text; Groq/OpenAI-style chat completions; Sentry's
// intake), served together on one loopback port. Nothing here is the real service: each part does the
// work its callers need.
package com.almefen.flow.stubs.hosts

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

const val DEFAULT_PORT = 54321
const val DEFAULT_ANON_KEY = "local-anon-key"

val hostJson = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = true }

/** An answer other than success; [body] is already in the error shape of the service that throws it. */
class HostError(val status: HttpStatusCode, val body: JsonElement) : Exception(body.toString())

/** The state every part shares: one set of accounts, tables and stored objects per running server. */
class Hosts(val anonKey: String = DEFAULT_ANON_KEY) {
    val accounts = Accounts()
    val tables = Tables.seeded()
    val storage = ObjectStorage()
    val payments = Payments(tables)
    val telemetry = Telemetry()
}

fun startHosts(port: Int, hosts: Hosts = Hosts(), wait: Boolean = false): EmbeddedServer<*, *> =
    embeddedServer(CIO, host = "127.0.0.1", port = port) { hostsModule(hosts, port) }.start(wait = wait)

fun Application.hostsModule(hosts: Hosts, port: Int) {
    hosts.accounts.linkBase = "http://127.0.0.1:$port"
    install(WebSockets)
    intercept(ApplicationCallPipeline.Plugins) {
        try {
            proceed()
        } catch (e: HostError) {
            call.respondJson(e.status, e.body)
        }
    }
    routing {
        get("/") {
            call.respondText(
                "Local stand-in hosts: /auth/v1, /rest/v1, /functions/v1, /storage/v1, " +
                    "/v1/listen, /transcribe-websocket, /groq/openai/v1/chat/completions, /openai/v1/chat/completions\n"
            )
        }
        authRoutes(hosts)
        restRoutes(hosts)
        functionRoutes(hosts, "http://127.0.0.1:$port")
        storageRoutes(hosts)
        speechRoutes()
        chatRoutes()
        telemetryRoutes(hosts)
    }
}

/**
 * The project key check of every Supabase endpoint. Public auth endpoints (sign-up, sign-in, codes) stop
 * here: an old access token that the client still sends along does not matter to them.
 */
fun ApplicationCall.checkApiKey(hosts: Hosts) {
    val apiKey = request.headers["apikey"] ?: request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()
    if (apiKey != hosts.anonKey) throw HostError(HttpStatusCode.Unauthorized, buildJsonObject {
        put("message", if (apiKey == null) "No API key found in request" else "Invalid API key")
    })
}

/** The user behind the request's bearer token, or null when it carries the anon key (or no token). */
fun ApplicationCall.requestUser(hosts: Hosts, error: (String) -> HostError): Account? {
    checkApiKey(hosts)
    val bearer = request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()
    if (bearer == null || bearer == hosts.anonKey) return null
    return hosts.accounts.userOfAccessToken(bearer) ?: throw error("invalid or expired JWT")
}

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = buildJsonObject {
    for ((key, value) in pairs) when (value) {
        null -> put(key, kotlinx.serialization.json.JsonNull)
        is JsonElement -> put(key, value)
        is Number -> put(key, value)
        is Boolean -> put(key, value)
        else -> put(key, value.toString())
    }
}

suspend fun ApplicationCall.respondJson(body: JsonElement) = respondJson(HttpStatusCode.OK, body)

suspend fun ApplicationCall.respondJson(status: HttpStatusCode, body: JsonElement) =
    respondText(hostJson.encodeToString(JsonElement.serializer(), body), ContentType.Application.Json, status)
