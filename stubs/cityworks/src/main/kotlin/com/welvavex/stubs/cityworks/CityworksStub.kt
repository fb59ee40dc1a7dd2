// Stand-in for a Cityworks server: the endpoints that examples/cityworks and kmp-compose's sign-in
// and sync call through cityworks-api (log in with a password or with an identity-service access
// token, create, search, read, update and move work orders, the status and priority codes, the business
// cases' map logic, create, search, read and update inspections), written from how the library calls them, and the work orders' attachments (list,
// add as a multipart upload, download, delete) and the activity links between work orders (add, list,
// delete). Work orders and files live in memory; the search really filters them. Binds 127.0.0.1
// only.
package com.welvavex.stubs.cityworks

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveParameters
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.utils.io.readRemaining
import kotlinx.io.readByteArray
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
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
    companion object {
        /** The seed users of [seeded] (login name to password). */
        val SEED_USERS = mapOf("planner" to "planner", "inspector" to "inspector")

        /** A stand-in with the seed users and three open work orders. */
        fun seeded(): CityworksStub = CityworksStub(SEED_USERS).apply {
            create(seedWorkOrder("WMAIN", "LEAK", "12 Main St", "Water leaking at the curb", "2"))
            create(seedWorkOrder("HYDRANT", "FLUSH", "40 Harbor Rd", "Annual hydrant flushing", "3"))
            create(seedWorkOrder("VALVE", "EXERCISE", "7 Mill Lane", "Exercise the main valve", "3"))
            val first = workOrders.keys.minByOrNull { it.toLong() }!!
            val id = nextAttachmentId.getAndIncrement()
            attachments[id] = Attachment(id, first, "leak-notes.txt", "Notes from the caller", "Water at the curb since Monday.".toByteArray())
        }

        /**
         * The map logic of the business cases: case 501 (a hydrant permit) must lie in a pressure zone (action 1)
         * and not in a park (action 2); the condition names the entity type.
         */
        private val MAP_LOGIC = JsonArray(listOf(
            mapLogic(1, 1, "ZONE", "A hydrant permit must lie in a pressure zone."),
            mapLogic(2, 2, "PARK", "A hydrant permit cannot lie in a park."),
        ))
        private val CASE_MAP_LOGIC = JsonArray(listOf(1, 2).map { id -> buildJsonObject { put("BusCaseId", 501); put("MapLogicId", id) } })

        private fun mapLogic(id: Int, action: Int, entityType: String, message: String) = buildJsonObject {
            put("MapLogicId", id); put("MapLogicAction", action); put("Description", message); put("SourceType", 1); put("UserMessage", message)
            put("Condition", buildJsonObject { put("ConditionXml", "<Condition><EntityType>$entityType</EntityType></Condition>") })
        }

        private fun seedWorkOrder(entity: String, template: String, address: String, comments: String, priority: String) = buildJsonObject {
            put("EntityType", entity); put("WOTemplateId", template); put("Address", address)
            put("Comments", comments); put("Priority", priority); put("Status", "OPEN"); put("SubmitToSid", 7)
        }
    }

    private val tokens = ConcurrentHashMap<String, String>()
    private val workOrders = ConcurrentHashMap<String, JsonObject>()

    private class Attachment(val id: Int, val workOrderId: String, val fileName: String, val comments: String?, val bytes: ByteArray)
    private val attachments = ConcurrentHashMap<Int, Attachment>()
    private val nextAttachmentId = java.util.concurrent.atomic.AtomicInteger(1)
    private val nextSid = AtomicLong(1000)
    private var server: EmbeddedServer<*, *>? = null

    fun start(port: Int = 0): Int {
        val started = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            routing {
                post("/Services/General/Authentication/Authenticate") { authenticate(call) }
                post("/Services/General/Authentication/AuthenticateTidToken") { authenticateAccessToken(call) }
                post("/Services/AMS/WorkOrder/Update") { authorized(call) { update(it) } }
                post("/Services/AMS/WorkOrder/Move") { authorized(call) { move(it) } }
                post("/Services/AMS/Attachments/WorkOrderAttachments") { authorized(call) { listAttachments(it) } }
                post("/Services/AMS/Attachments/AddWorkOrderAttachment") { addAttachment(call) }
                post("/Services/AMS/Attachments/DeleteWorkOrderAttachments") { authorized(call) { deleteAttachments(it) } }
                post("/Services/General/ActivityLink/Add") { authorized(call) { addLink(it) } }
                post("/Services/General/ActivityLink/ByActivityIds") { authorized(call) { linksOf(it) } }
                post("/Services/General/ActivityLink/Delete") { authorized(call) { deleteLink(it) } }
                post("/Services/AMS/Attachments/{downloadPath}") { downloadAttachment(call) }
                post("/Services/AMS/WorkOrder/Statuses") { authorized(call) { codes("OPEN" to "Open", "INPROG" to "In progress", "CLOSED" to "Closed") } }
                post("/Services/AMS/WorkOrder/Priorities") { authorized(call) { codes("1" to "Urgent", "2" to "High", "3" to "Normal") } }
                post("/Services/AMS/WorkOrder/Create") { authorized(call) { create(it) } }
                post("/Services/AMS/WorkOrder/Search") { authorized(call) { search(it) } }
                post("/Services/AMS/WorkOrder/ByIds") { authorized(call) { byIds(it) } }
                post("/Services/AMS/Inspection/Create") { authorized(call) { createInspection(it) } }
                post("/Services/AMS/Inspection/Update") { authorized(call) { updateInspection(it) } }
                post("/Services/AMS/Inspection/Search") { authorized(call) { searchInspections(it) } }
                post("/Services/AMS/Inspection/ByIds") { authorized(call) { JsonArray(it.list("inspectionIds").orEmpty().mapNotNull { id -> inspections[id.jsonPrimitive.content] }) } }
                post("/Services/PLL/BusCaseMapLogic/All") { authorized(call) { MAP_LOGIC } }
                post("/Services/PLL/BusCaseMapLogic/GetAllCaseMapLogic") { authorized(call) { CASE_MAP_LOGIC } }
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

    /**
     * Single sign-on: the body carries an access token of the identity service and its address
     * (`Url`); the token is valid when that service's user info answers for it, and the user is the
     * name it gives.
     */
    private suspend fun authenticateAccessToken(call: ApplicationCall) {
        val body = readBody(call) ?: return
        val accessToken = body.string("AccessToken")
        val identityUrl = body.string("Url")
        val userName = if (accessToken == null || identityUrl == null) null else runCatching {
            val request = java.net.http.HttpRequest.newBuilder(java.net.URI(identityUrl.trimEnd('/') + "/oauth/userinfo"))
                .header("Authorization", "Bearer $accessToken").GET().build()
            val answer = java.net.http.HttpClient.newHttpClient().send(request, java.net.http.HttpResponse.BodyHandlers.ofString())
            if (answer.statusCode() != 200) null
            else Json.parseToJsonElement(answer.body()).jsonObject.let { it.string("preferred_username") ?: it.string("name") ?: it.string("sub") }
        }.getOrNull()
        if (userName == null) {
            respond(call, HttpStatusCode.OK, failure(INVALID_CREDENTIALS, "The access token was not accepted"))
            return
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = userName
        val now = System.currentTimeMillis() / 1000
        respond(call, HttpStatusCode.OK, success(buildJsonObject {
            put("Token", token); put("LoginName", userName); put("IssuedTime", now); put("Expires", now + 3600)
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

    private fun attachmentJson(a: Attachment) = buildJsonObject {
        put("Id", a.id); put("WorkOrderId", a.workOrderId); put("Attachment", a.fileName); put("Comments", a.comments)
    }

    private fun listAttachments(request: JsonObject): JsonElement {
        val ids = (request.list("WorkOrderIds") ?: request.list("workOrderIds")).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.toSet()
        return JsonArray(attachments.values.filter { it.workOrderId in ids }.sortedBy { it.id }.map(::attachmentJson))
    }

    /** Activity links between records (work order to work order, parent to child), by link id. */
    private val links = ConcurrentHashMap<Int, JsonObject>()
    private val nextLinkId = java.util.concurrent.atomic.AtomicInteger()

    private fun addLink(request: JsonObject): JsonElement {
        val id = nextLinkId.incrementAndGet()
        val link = JsonObject(request + ("ActivityLinkId" to JsonPrimitive(id)))
        links[id] = link
        return link
    }

    /** The links whose source or destination is one of the request's ids. */
    private fun linksOf(request: JsonObject): JsonElement {
        val ids = (request.list("ActivityIds") ?: request.list("activityIds")).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.toSet()
        return JsonArray(links.values.filter { it.string("SourceId") in ids || it.string("DestId") in ids })
    }

    private fun deleteLink(request: JsonObject): JsonElement =
        JsonPrimitive((links.remove(request.string("ActivityLinkId")?.toIntOrNull()) != null).toString())

    /** Removes the attachments named in the request; answers how many went. */
    private fun deleteAttachments(request: JsonObject): JsonElement {
        val ids = (request.list("AttachmentIds") ?: request.list("attachmentIds")).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.toIntOrNull() }
        return JsonPrimitive(ids.count { attachments.remove(it) != null }.toString())
    }

    private fun isAuthorized(call: ApplicationCall) =
        call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")?.let { tokens.containsKey(it) } == true

    /** A multipart upload: the part `data` (JSON with WorkOrderId and Comments) and the file part. */
    private suspend fun addAttachment(call: ApplicationCall) {
        if (!isAuthorized(call)) return respond(call, HttpStatusCode.Unauthorized, failure(UNAUTHORIZED, "Not logged in"))
        var data: JsonObject? = null
        var file: Pair<String, ByteArray>? = null
        call.receiveMultipart().forEachPart { part ->
            when (part) {
                is PartData.FormItem -> if (part.name == "data") data = runCatching { Json.parseToJsonElement(part.value).jsonObject }.getOrNull()
                is PartData.FileItem -> file = (part.originalFileName ?: "file") to part.provider().readRemaining().readByteArray()
                else -> Unit
            }
            part.dispose()
        }
        val workOrderId = data?.string("WorkOrderId")
        val (name, bytes) = file ?: return respond(call, HttpStatusCode.OK, failure(ERROR, "No file was sent"))
        if (workOrderId == null || !workOrders.containsKey(workOrderId)) return respond(call, HttpStatusCode.OK, failure(ERROR, "Unknown work order"))
        val id = nextAttachmentId.getAndIncrement()
        attachments[id] = Attachment(id, workOrderId, name, data?.string("Comments"), bytes)
        respond(call, HttpStatusCode.OK, success(attachmentJson(attachments.getValue(id))))
    }

    /** The file of the attachment named in the form field `data` ({"AttachmentId": n}). */
    private suspend fun downloadAttachment(call: ApplicationCall) {
        if (!isAuthorized(call)) return respond(call, HttpStatusCode.Unauthorized, failure(UNAUTHORIZED, "Not logged in"))
        val data = call.receiveParameters()["data"]
        val id = data?.let { runCatching { Json.parseToJsonElement(it).jsonObject["AttachmentId"]?.jsonPrimitive?.intOrNull }.getOrNull() }
        val attachment = id?.let { attachments[it] } ?: return call.respondText("Unknown attachment", status = HttpStatusCode.NotFound)
        call.respondBytes(attachment.bytes, ContentType.Application.OctetStream)
    }

    /** Merges the sent fields into the stored work order (by WorkOrderId) and returns it. */
    private fun update(request: JsonObject): JsonElement {
        val id = request.string("WorkOrderId") ?: return JsonNull
        val stored = workOrders[id] ?: return JsonNull
        val updated = JsonObject(stored + request.filterValues { it !is JsonNull })
        workOrders[id] = updated
        return updated
    }

    /** Sets a work order's point (its X, Y and the WKID they are in) to the sent one, which is returned. */
    private fun move(request: JsonObject): JsonElement {
        val id = request.string("WorkOrderId") ?: return JsonNull
        val stored = workOrders[id] ?: return JsonNull
        val point = JsonObject(request.filterKeys { it in setOf("X", "Y", "WKID") }.filterValues { it !is JsonNull })
        workOrders[id] = JsonObject(stored + point)
        return point
    }

    /** Inspections (by InspectionId): created open, updated by merging the sent fields, searched by entity type. */
    private val inspections = ConcurrentHashMap<String, JsonObject>()
    private val nextInspectionId = AtomicLong(5000)

    private fun createInspection(request: JsonObject): JsonElement {
        val id = nextInspectionId.incrementAndGet()
        val inspection = JsonObject(request.filterValues { it !is JsonNull } + mapOf(
            "InspectionId" to JsonPrimitive(id), "Status" to JsonPrimitive(request.string("Status") ?: "OPEN"), "IsClosed" to JsonPrimitive(false),
        ))
        inspections[id.toString()] = inspection
        return inspection
    }

    private fun updateInspection(request: JsonObject): JsonElement {
        val id = request.string("InspectionId") ?: return JsonNull
        val stored = inspections[id] ?: return JsonNull
        return JsonObject(stored + request.filterValues { it !is JsonNull }).also { inspections[id] = it }
    }

    private fun searchInspections(request: JsonObject): JsonElement {
        val entityType = request.string("entityType")
        return JsonArray(inspections.values.filter { entityType == null || it.string("EntityType") == entityType }
            .mapNotNull { it["InspectionId"] }.sortedBy { it.jsonPrimitive.content.toLong() })
    }

    private fun codes(vararg values: Pair<String, String>): JsonElement =
        JsonArray(values.map { (code, text) -> buildJsonObject { put("Code", code); put("Description", text) } })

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
        // Calls without parameters (the code lists) send no body at all.
        val body = runCatching { call.receiveText().ifBlank { "{}" }.let { Json.parseToJsonElement(it).jsonObject } }.getOrNull()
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

/**
 * Runs the stand-in: `main <port> <login>:<password>...` (port 0 picks a free one). With no users
 * given it serves the seed users and work orders of [CityworksStub.seeded].
 */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 0
    val users = args.drop(1).associate { it.substringBefore(':') to it.substringAfter(':') }
    val stub = if (users.isEmpty()) CityworksStub.seeded() else CityworksStub(users)
    println("Cityworks stand-in on http://127.0.0.1:${stub.start(port)}/")
    Thread.currentThread().join()
}
