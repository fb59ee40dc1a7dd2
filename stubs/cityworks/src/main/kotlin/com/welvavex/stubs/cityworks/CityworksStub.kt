// Stand-in for a Cityworks server: the endpoints that examples/cityworks calls through
// cityworks-api (log in, create, search and read work orders), written from how the library
// calls them. Work orders live in memory; the search really filters them. Binds 127.0.0.1 only.
package com.welvavex.stubs.cityworks

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** Status codes of the response body, as the library's ApiStatusCodes reads them. */
private const val OK = 0
private const val ERROR = 1
private const val UNAUTHORIZED = 2
private const val INVALID_CREDENTIALS = 3

/**
 * A Cityworks stand-in with the given users (login name to password).
 * [start] binds 127.0.0.1 on [port] (0 picks a free one) and returns the port in use.
 */
class CityworksStub(private val users: Map<String, String>) {
    private val tokens = ConcurrentHashMap<String, String>()
    private val workOrders = ConcurrentHashMap<String, JsonObject>()
    private val nextSid = AtomicLong(1000)
    private var server: EmbeddedServer<*, *>? = null

    fun start(port: Int = 0): Int {
        val started = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            routing {
                post("/Services/General/Authentication/Authenticate") { authenticate(call) }
                post("/Services/AMS/WorkOrder/Create") { authorized(call) { create(it) } }
                post("/Services/AMS/WorkOrder/Search") { authorized(call) { search(it) } }
                post("/Services/AMS/WorkOrder/ByIds") { authorized(call) { byIds(it) } }
            }
        }.start(wait = false)
        server = started
        return runBlocking { started.engine.resolvedConnectors().first().port }
    }

    fun stop() {
        server?.stop(100, 1000)
        server = null
    }

    private suspend fun authenticate(call: ApplicationCall) {
        val body = readBody(call) ?: return
        val login = body.string("LoginName")
        val password = body.string("Password")
        if (login == null || users[login] == null || users[login] != password) {
            respond(call, HttpStatusCode.OK, failure(INVALID_CREDENTIALS, "Invalid login name or password"))
            return
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = login
        val now = System.currentTimeMillis() / 1000
        respond(call, HttpStatusCode.OK, success(buildJsonObject {
            put("Token", token)
            put("LoginName", login)
            put("IssuedTime", now)
            put("Expires", now + 3600)
        }))
    }

    /** Runs [handler] with the request body when the call carries a token that a login issued. */
    private suspend fun authorized(call: ApplicationCall, handler: (JsonObject) -> JsonElement) {
        val token = call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")
        if (token == null || !tokens.containsKey(token)) {
            respond(call, HttpStatusCode.Unauthorized, failure(UNAUTHORIZED, "Not logged in"))
            return
        }
        val body = readBody(call) ?: return
        respond(call, HttpStatusCode.OK, success(handler(body)))
    }

    private fun create(request: JsonObject): JsonElement {
        val sid = nextSid.incrementAndGet()
        val workOrder = JsonObject(request + mapOf(
            "WorkOrderId" to JsonPrimitive(sid.toString()),
            "WorkOrderSid" to JsonPrimitive(sid),
            "Status" to JsonPrimitive(request.string("Status") ?: "OPEN"),
            "Cancel" to JsonPrimitive(false),
            "IsClosed" to JsonPrimitive(false),
        ))
        workOrders[sid.toString()] = workOrder
        return JsonArray(listOf(workOrder))
    }

    /** Ids of the work orders that pass every filter the request sets. */
    private fun search(request: JsonObject): JsonElement {
        val statuses = request.list("status")?.mapNotNull { it.jsonPrimitive.contentOrNull?.uppercase() }
        val submitTo = request.list("submitToSid")?.mapNotNull { it.jsonPrimitive.intOrNull }
        val closed = request["closed"]?.jsonPrimitive?.booleanOrNull
        val canceled = request["canceled"]?.jsonPrimitive?.booleanOrNull
        val ids = workOrders.values
            .filter { wo -> statuses == null || wo.string("Status")?.uppercase() in statuses }
            .filter { wo -> submitTo == null || wo["SubmitToSid"]?.jsonPrimitive?.intOrNull in submitTo }
            .filter { wo -> closed == null || wo["IsClosed"]?.jsonPrimitive?.booleanOrNull == closed }
            .filter { wo -> canceled == null || wo["Cancel"]?.jsonPrimitive?.booleanOrNull == canceled }
            .mapNotNull { it.string("WorkOrderId") }
            .sortedBy { it.toLong() }
        return JsonArray(ids.map { JsonPrimitive(it) })
    }

    private fun byIds(request: JsonObject): JsonElement =
        JsonArray(request.list("workOrderIds").orEmpty().mapNotNull { workOrders[it.jsonPrimitive.content] })

    private suspend fun readBody(call: ApplicationCall): JsonObject? {
        val body = runCatching { Json.parseToJsonElement(call.receiveText()).jsonObject }.getOrNull()
        if (body == null) respond(call, HttpStatusCode.BadRequest, failure(ERROR, "The body is not a JSON object"))
        return body
    }

    private suspend fun respond(call: ApplicationCall, status: HttpStatusCode, body: JsonObject) =
        call.respondText(body.toString(), ContentType.Application.Json, status)

    private fun success(value: JsonElement) = buildJsonObject {
        put("Status", OK)
        put("Value", value)
    }

    private fun failure(status: Int, text: String) = buildJsonObject {
        put("Status", status)
        put("Message", text)
        put("ErrorMessages", JsonArray(listOf(buildJsonObject {
            put("MessageType", 1)
            put("Code", status)
            put("DisplayText", text)
        })))
    }
}

private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

private fun JsonObject.list(key: String): List<JsonElement>? = (this[key] as? JsonArray)?.jsonArray

/** Runs the stand-in: `main <port> <login>:<password>...` (port 0 picks a free one). */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 0
    val users = args.drop(1).associate { it.substringBefore(':') to it.substringAfter(':') }
    val stub = CityworksStub(users)
    println("Cityworks stand-in on http://127.0.0.1:${stub.start(port)}/")
    Thread.currentThread().join()
}
