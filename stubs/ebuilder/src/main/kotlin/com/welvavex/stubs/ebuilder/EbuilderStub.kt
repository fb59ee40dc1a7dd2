// Stand-in for the e-Builder REST API and the e-Builder GIS service, the outside servers that
// EbuilderApi and EbuilderGisApi call. It keeps users, sessions, projects, workflow instances,
// locations and maps in memory and serves only the endpoints the examples, kmp-compose's sign-in
// and sync and the tests call: log in (with an MFA code where the user has one), agreements, log
// out, token refresh, projects, their details and statuses, workflow types, the workflows in the user's court, the list/start/details/submit (or save) of workflows
// (with their links to other workflows: a process lookup field whose hidden value is the linked workflow's id, and their
// attachments: each workflow's attachments folder, into which files are uploaded, and the project documents attached by
// id with a submit, listed as the workflow's files), the project's document folders (read a folder, upload a file into it, download, rename a file or change its description), the signing link of a workflow
// whose action requires a document signature (with a signing page that returns to the link's return URL), and the GIS locations and
// maps. It binds 127.0.0.1 only.
package com.welvavex.stubs.ebuilder

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.connector
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.contentType
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.net.URLEncoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The server's state and routes. The e-Builder API is served under `/api/`, the GIS service under
 * `/gis/`. Security tokens (and the GIS jwt) expire [tokenLifetimeSeconds] after they are issued,
 * measured by [clock]; the offline token renews them.
 */
class EbuilderStub(
    private val clock: () -> Long = System::currentTimeMillis,
    private val tokenLifetimeSeconds: Int = 1800,
) {
    private class User(
        val id: String, val name: String, val password: String, val accountId: String,
        val mfaCode: String? = null, pendingAgreements: Set<String> = emptySet(),
    ) {
        val pendingAgreements: MutableSet<String> = ConcurrentHashMap.newKeySet<String>().apply { addAll(pendingAgreements) }
    }
    /** A session of a user with an MFA code is [mfaPending] until the code is validated: it then serves only that call. */
    private class Session(val userId: String, val accountId: String, val expiresAt: Long, val mfaPending: Boolean = false)
    private class Project(val id: String, val accountId: String, val name: String, val statusId: Int, val description: String)
    private class Field(val id: String, val label: String, val inputType: Int, val required: Boolean)
    private class Action(val id: String, val name: String, val toStep: Int, val signature: Boolean = false) // toStep -1 completes
    private class WorkflowType(val id: String, val name: String, val prefix: String, val fields: List<Field>, val steps: List<List<Action>>)
    private class Instance(val id: String, val type: WorkflowType, val projectId: String, val created: Long = System.currentTimeMillis()) {
        val values = LinkedHashMap<String, String?>()
        /** The hidden values of the fields: the id of the workflow a process lookup field links to. */
        val hidden = HashMap<String, String?>()
        var step = 0
        var status = DRAFT
        @Volatile var signed = false
        /** The ids of the project documents attached to the workflow. */
        val attached: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    private val accounts = mapOf("ACC-1" to "Demo Account", "ACC-2" to "Field Office")
    private val users = listOf(
        User("U-1", "demo", "demo", "ACC-1"),
        User("U-2", "field", "field", "ACC-2"),
        User("U-3", "mfa", "mfa", "ACC-1", mfaCode = MFA_CODE),
        User("U-4", "newhire", "newhire", "ACC-1", pendingAgreements = setOf("AG-1", "AG-2")),
    )
    private val agreements = linkedMapOf(
        "AG-1" to ("Terms of Use" to "You use this service for the account's projects only."),
        "AG-2" to ("Privacy Notice" to "Your name and the positions you record are kept with the project."),
    )
    private val projectStatuses = mapOf(1 to "Active", 2 to "Closed")
    private val projects = listOf(
        Project("P-100", "ACC-1", "North Bridge Rehabilitation", 1, "Deck and bearing replacement"),
        Project("P-200", "ACC-1", "Harbor Pump Station", 1, "New pump station at the harbor"),
        Project("P-300", "ACC-1", "City Hall Roof", 2, "Roof replacement, finished"),
        Project("P-400", "ACC-2", "Depot Yard Paving", 1, "Resurfacing of the depot yard"),
    )
    private val workflowTypes = listOf(
        WorkflowType(
            "WT-RFI", "Request for Information", "RFI",
            listOf(
                Field("subject", "Subject", 0, true), Field("question", "Question", 1, true), Field("answer", "Answer", 1, false),
                Field("related", "Related request", PROCESS_LOOKUP, false),
            ),
            // The answer is signed (a document signature) before it is taken.
            listOf(listOf(Action("submit", "Submit", 1)), listOf(Action("answer", "Answer", -1, signature = true), Action("return", "Return", 0))),
        ),
    )
    private class DocFolder(val id: String, val projectId: String, val name: String, val parentId: String, val canUpload: Boolean)
    private class Document(
        val id: String, val folderId: String, val name: String, val bytes: ByteArray, val contentType: String,
        val description: String?, val modified: Long,
    )
    /** Each project's document tree: the root (the project's `DocumentsRootFolderID`) with Drawings and Photos. */
    private val folders = java.util.concurrent.CopyOnWriteArrayList(projects.flatMap { p ->
        listOf(
            DocFolder("${p.id}-docs", p.id, "Documents", "", false),
            DocFolder("${p.id}-drawings", p.id, "Drawings", "${p.id}-docs", true),
            DocFolder("${p.id}-photos", p.id, "Photos", "${p.id}-docs", true),
        )
    })

    /** Each workflow's attachments folder (outside the project's document tree). */
    private fun attachmentsFolder(instance: Instance): DocFolder =
        folders.firstOrNull { it.id == "${instance.id}-attachments" }
            ?: DocFolder("${instance.id}-attachments", instance.projectId, "Attachments", "", true).also { folders += it }
    private val documents = ConcurrentHashMap<String, Document>().apply {
        projects.forEach { p ->
            val id = "${p.id}-DOC-1"
            put(id, Document(id, "${p.id}-drawings", "General Arrangement.txt", "General arrangement of ${p.name}.".toByteArray(), "text/plain", "Issued for construction", 1767225600000L))
        }
    }
    private val defaultMaps = mapOf("ACC-1" to "MAP-1")
    private val maps = mapOf("MAP-1" to Triple("ACC-1", "Project Sites", "web-map-1"))

    private val securityTokens = ConcurrentHashMap<String, Session>()
    private val jwts = ConcurrentHashMap<String, Session>()
    private val offlineTokens = ConcurrentHashMap<String, Session>()
    private val instances = ConcurrentHashMap<String, Instance>().apply {
        // Two requests for information already under way in the first project.
        listOf("RFI-0001" to "Bearing type at pier 2", "RFI-0002" to "Deck drainage outlets").forEachIndexed { i, (id, subject) ->
            val type = workflowTypes.first()
            val instance = Instance(id, type, "P-100", created = 1767225600000L + i * 86_400_000L)
            instance.values.putAll(mapOf("subject" to subject, "question" to "Please confirm $subject.", "answer" to null, "related" to null))
            instance.status = ACTIVE
            instance.step = 1
            put(id, instance)
        }
        // The drainage request links to the bearing request.
        getValue("RFI-0002").values["related"] = getValue("RFI-0001").values["subject"]
        getValue("RFI-0002").hidden["related"] = "RFI-0001"
    }
    private val locations = ConcurrentHashMap<Long, JsonObject>()
    private val nextLocationId = AtomicLong(1)

    private var server: EmbeddedServer<*, *>? = null

    /** Starts serving on 127.0.0.1:[port] (0 picks a free port) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val started = embeddedServer(CIO, configure = {
            connector { this.host = "127.0.0.1"; this.port = port }
            // Idle connections stay open until the client closes them: CIO's idle timeout closes only the connection's
            // sending side, so a request sent on it afterwards would be carried out and never answered.
            connectionIdleTimeoutSeconds = Int.MAX_VALUE
        }) {
            routing {
                route("/api") { ebuilderRoutes() }
                route("/gis") { gisRoutes() }
            }
        }.start(wait = false)
        server = started
        return runBlocking { started.engine.resolvedConnectors().first().port }
    }

    fun stop() {
        server?.stop(100, 1000)
        server = null
    }

    private fun io.ktor.server.routing.Route.ebuilderRoutes() {
        post("/users/{username}/authenticate/accounts/{accountId}") {
            val userName = call.parameters["username"]!!
            val accountId = call.parameters["accountId"]!!
            val basic = call.request.headers[HttpHeaders.Authorization]?.removePrefix("Basic ")
            val pair = basic?.let { runCatching { String(Base64.getDecoder().decode(it)) }.getOrNull() }
            val user = users.firstOrNull { it.name == userName && "${it.name}:${it.password}" == pair }
            if (user == null || user.accountId != accountId) {
                call.authError(HttpStatusCode.Unauthorized, "Invalid user name, password or account")
            } else {
                call.respondJson(authSuccess(newSession(user.id, accountId, UUID.randomUUID().toString(), mfaPending = user.mfaCode != null)))
            }
        }
        post("/users/{userId}/validatemfacode") {
            val token = call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")
            val pending = token?.let { securityTokens[it] }?.takeIf { it.mfaPending && it.userId == call.parameters["userId"] && clock() < it.expiresAt }
                ?: return@post call.authError(HttpStatusCode.Unauthorized, "No sign-in is waiting for an MFA code")
            // The code comes as the bare body, with or without JSON quotes.
            val code = call.receiveText().trim().removeSurrounding("\"")
            val user = users.first { it.id == pending.userId }
            // The code is checked against one fixed constant, so in this stub it is the same on
            // every sign-in, unlike a real one-time MFA code, which changes.
            if (code != user.mfaCode || pending.accountId != call.request.queryParameters["accountId"]) {
                call.respondJson(buildJsonObject { put("IsCodeValid", false); put("OfflineToken", ""); put("RefreshToken", ""); put("SecurityToken", ""); put("jwt", "") })
            } else {
                securityTokens.remove(token)
                val (_, tokens) = newSession(user.id, pending.accountId, UUID.randomUUID().toString())
                call.respondJson(buildJsonObject {
                    put("IsCodeValid", true); put("OfflineToken", tokens["OfflineToken"]); put("RefreshToken", tokens["OfflineToken"])
                    put("SecurityToken", tokens["SecurityToken"]); put("jwt", tokens["jwt"])
                })
            }
        }
        get("/users/{userId}/accounts/{accountId}/agreements") {
            val session = call.session(securityTokens) ?: return@get
            val user = users.first { it.id == session.userId }
            call.respondJson(JsonArray(agreements.filterKeys { it in user.pendingAgreements }.map { (id, agreement) ->
                buildJsonObject { put("AgreementID", id); put("Name", agreement.first); put("Text", agreement.second) }
            }))
        }
        post("/users/{userId}/accounts/{accountId}/agreements/{agreementId}/accept") {
            val session = call.session(securityTokens) ?: return@post
            val user = users.first { it.id == session.userId }
            if (!user.pendingAgreements.remove(call.parameters["agreementId"])) {
                return@post call.authError(HttpStatusCode.NotFound, "No such pending agreement")
            }
            call.respondText("Accepted", ContentType.Text.Plain)
        }
        post("/users/{userId}/accounts/{accountId}/logout") {
            val token = call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")
            val session = token?.let { securityTokens.remove(it) }
            if (session != null) {
                offlineTokens.entries.removeIf { it.value.userId == session.userId && it.value.accountId == session.accountId }
                jwts.entries.removeIf { it.value.userId == session.userId && it.value.accountId == session.accountId }
            }
            call.respondJson(JsonPrimitive(session != null))
        }
        get("/users/{userId}/projects/{projectId}/workflows") {
            val session = call.session(securityTokens) ?: return@get
            val project = call.project(session) ?: return@get
            val typeId = call.request.queryParameters["typeId"]?.takeIf { it.isNotEmpty() }
            val filter = call.request.queryParameters["filter"].orEmpty()
            val page = call.request.queryParameters["page"]?.toIntOrNull() ?: 1
            val pageSize = call.request.queryParameters["pageSize"]?.toIntOrNull() ?: PAGE_SIZE
            val found = instances.values
                .filter { it.projectId == project.id && (typeId == null || it.type.id == typeId) }
                .filter { (it.values["subject"] ?: "").contains(filter, ignoreCase = true) }
                .sortedBy { it.created }
            call.respondJson(JsonArray(found.drop((page - 1).coerceAtLeast(0) * pageSize).take(pageSize).map { instanceJson(it, project, session.accountId) }))
        }
        // The workflows of a project waiting on the user: every one not completed (drafts only with includeDrafts).
        get("/users/{userId}/accounts/{accountId}/workflowInCourt") {
            val session = call.session(securityTokens) ?: return@get
            val project = projects.firstOrNull { it.id == call.request.queryParameters["projectId"] && it.accountId == session.accountId }
                ?: return@get call.authError(HttpStatusCode.NotFound, "Unknown project")
            val drafts = call.request.queryParameters["includeDrafts"]?.toBooleanStrictOrNull() ?: true
            val found = instances.values.filter { it.projectId == project.id && it.status != COMPLETED && (drafts || it.status != DRAFT) }.sortedBy { it.created }
            call.respondJson(JsonArray(found.map { instanceJson(it, project, session.accountId) }))
        }
        post("/users/{userId}/accounts/{accountId}/refreshToken") {
            val offline = call.request.headers[HttpHeaders.Authorization]
            val old = offline?.let { offlineTokens[it] }
            if (old == null || old.userId != call.parameters["userId"] || old.accountId != call.parameters["accountId"]) {
                call.authError(HttpStatusCode.Unauthorized, "Offline token is not valid")
            } else {
                call.respondJson(authSuccess(newSession(old.userId, old.accountId, offline)))
            }
        }
        get("/users/{userId}/accounts/{accountId}/projects") {
            val session = call.session(securityTokens) ?: return@get
            if (session.accountId != call.parameters["accountId"]) return@get call.authError(HttpStatusCode.Forbidden, "Not a member of this account")
            val status = call.request.queryParameters["status"]?.toIntOrNull()
            val filter = call.request.queryParameters["filter"].orEmpty()
            val page = call.request.queryParameters["page"]?.toIntOrNull() ?: 1
            val found = projects.filter { it.accountId == session.accountId && (status == null || it.statusId == status) && it.name.contains(filter, ignoreCase = true) }
            call.respondJson(JsonArray(found.drop((page - 1).coerceAtLeast(0) * PAGE_SIZE).take(PAGE_SIZE).map(::projectJson)))
        }
        get("/users/{userId}/accounts/{accountId}/projectStatuses") {
            val session = call.session(securityTokens) ?: return@get
            if (session.accountId != call.parameters["accountId"]) return@get call.authError(HttpStatusCode.Forbidden, "Not a member of this account")
            call.respondJson(JsonArray(projectStatuses.map { (id, name) -> buildJsonObject { put("AccountID", session.accountId); put("StatusID", id); put("StatusName", name) } }))
        }
        get("/users/{userId}/projects/{projectId}") {
            val session = call.session(securityTokens) ?: return@get
            val project = call.project(session) ?: return@get
            call.respondJson(buildJsonObject {
                // In this stub every project gets the same address suffix, office phone, country,
                // administrator and dates; only the ids, name, description and status come from
                // the project. A real e-Builder project reports its own details.
                put("AccountID", project.accountId); put("Address", "${project.name}, Harbor Road 1"); put("AdminOfficePhone", "+1 555 0100")
                put("CanUploadToRootFolder", false); put("Country", "US"); put("DateModified", "/Date(1767225600000+0000)/")
                put("Description", project.description); put("DocumentsRootFolderID", "${project.id}-docs"); put("Name", project.name)
                put("ProjectAdminFirstName", "Dana"); put("ProjectAdminLastName", "Admin"); put("ProjectAdminUserID", "U-1"); put("ProjectID", project.id)
                put("ProjectStartDate", "/Date(1735689600000+0000)/"); put("ProjectStatus", project.statusId)
                put("ProjectStatusDisplayName", projectStatuses[project.statusId]); put("ProjectTargetDate", "/Date(1798761600000+0000)/")
                put("RootFolderName", "Documents")
            })
        }
        get("/users/{userId}/projects/{projectId}/workflowTypes") {
            val session = call.session(securityTokens) ?: return@get
            call.project(session) ?: return@get
            call.respondJson(JsonArray(workflowTypes.map { workflowTypeJson(it, session.accountId) }))
        }
        get("/users/{userId}/projects/{projectId}/startWorkflow") {
            val session = call.session(securityTokens) ?: return@get
            val project = call.project(session) ?: return@get
            val type = workflowTypes.firstOrNull { it.id == call.request.queryParameters["typeID"] }
                ?: return@get call.authError(HttpStatusCode.NotFound, "Unknown workflow type")
            val instance = Instance(UUID.randomUUID().toString(), type, project.id)
            type.fields.forEach { instance.values[it.id] = null }
            instances[instance.id] = instance
            call.respondJson(detailsJson(instance))
        }
        get("/users/{userId}/projects/{projectId}/workflows/{instanceId}") {
            val session = call.session(securityTokens) ?: return@get
            val project = call.project(session) ?: return@get
            val instance = instances[call.parameters["instanceId"]]?.takeIf { it.projectId == project.id }
                ?: return@get call.authError(HttpStatusCode.NotFound, "Unknown workflow instance")
            call.respondJson(detailsJson(instance))
        }
        get("/users/{userId}/projects/{projectId}/folder/{folderId}") {
            val session = call.session(securityTokens) ?: return@get
            val project = call.project(session) ?: return@get
            val folder = folders.firstOrNull { it.id == call.parameters["folderId"] && it.projectId == project.id }
                ?: return@get call.authError(HttpStatusCode.NotFound, "Unknown folder")
            call.respondJson(folderJson(folder))
        }
        post("/users/{userId}/projects/{projectId}/folder/{folderId}/upload") {
            val session = call.session(securityTokens) ?: return@post
            val project = call.project(session) ?: return@post
            val folder = folders.firstOrNull { it.id == call.parameters["folderId"] && it.projectId == project.id }
                ?: return@post call.authError(HttpStatusCode.NotFound, "Unknown folder")
            if (!folder.canUpload) return@post call.authError(HttpStatusCode.Forbidden, "Uploads are not allowed in this folder")
            val name = call.request.queryParameters["fileName"]?.takeIf { it.isNotBlank() }
                ?: return@post call.authError(HttpStatusCode.BadRequest, "fileName is required")
            // A file of the same name in the folder is replaced (a new version keeps its id, and its description unless given one).
            val id = documents.values.firstOrNull { it.folderId == folder.id && it.name == name }?.id ?: UUID.randomUUID().toString()
            val document = Document(
                id, folder.id, name, call.receive<ByteArray>(), call.request.contentType().toString(),
                call.request.queryParameters["desc"]?.takeIf { it.isNotEmpty() } ?: documents[id]?.description, clock(),
            )
            documents[id] = document
            call.respondJson(fileJson(document, project.id))
        }
        get("/users/{userId}/projects/{projectId}/file/{objectId}/download") {
            val document = call.projectDocument() ?: return@get
            call.respondBytes(document.bytes, ContentType.parse(document.contentType))
        }
        // A project document renamed, or given a new description (`{"Description": ...}`); it keeps its id and contents.
        put("/users/{userId}/projects/{projectId}/file/{objectId}/rename/{newName}") {
            val document = call.projectDocument() ?: return@put
            documents[document.id] = Document(document.id, document.folderId, call.parameters["newName"]!!, document.bytes, document.contentType, document.description, clock())
            call.respond(HttpStatusCode.OK)
        }
        put("/users/{userId}/projects/{projectId}/file/{objectId}/update") {
            val document = call.projectDocument() ?: return@put
            val description = Json.parseToJsonElement(call.receiveText()).jsonObject.string("Description")
            documents[document.id] = Document(document.id, document.folderId, document.name, document.bytes, document.contentType, description, clock())
            call.respond(HttpStatusCode.OK)
        }
        // The signing link of a workflow's documents (the signing service's page, here the stand-in's own) and how far signing got.
        get("/users/{userId}/projects/{projectId}/workflow/{instanceId}/signatureLink") {
            val session = call.session(securityTokens) ?: return@get
            val project = call.project(session) ?: return@get
            val instance = instances[call.parameters["instanceId"]]?.takeIf { it.projectId == project.id }
                ?: return@get call.authError(HttpStatusCode.NotFound, "Unknown workflow instance")
            val page = "http://${call.request.headers[HttpHeaders.Host]}/api/esign/${instance.id}"
            call.respondJson(buildJsonObject {
                put("State", if (instance.signed) ENVELOPE_SIGNED else SIGNATURE_REQUIRED)
                put("Path", "$page?returnUrl=" + URLEncoder.encode("$page/return", Charsets.UTF_8))
            })
        }
        // The signing page: the documents are signed and the page goes back to the return URL with the signing event.
        get("/esign/{instanceId}") {
            val instance = instances[call.parameters["instanceId"]] ?: return@get call.authError(HttpStatusCode.NotFound, "Unknown workflow instance")
            // Opening this page marks the instance signed at once, and any instance id is
            // accepted. No signer acts and no project check is made, unlike a real signing
            // service, where the signer has to complete the document.
            instance.signed = true
            call.respondRedirect(call.request.queryParameters["returnUrl"].orEmpty() + "?event=signing_complete")
        }
        get("/esign/{instanceId}/return") { call.respondText("<html><body>Signed.</body></html>", ContentType.Text.Html) }
        post("/users/{userId}/projects/{projectId}/processWorkflow") {
            val session = call.session(securityTokens) ?: return@post
            val project = call.project(session) ?: return@post
            val body = Json.parseToJsonElement(call.receiveText()).jsonObject
            val instance = instances[body.string("ID")]?.takeIf { it.projectId == project.id }
                ?: return@post call.authError(HttpStatusCode.NotFound, "Unknown workflow instance")
            val sent = body["MainSections"]?.jsonArray.orEmpty().flatMap { it.jsonObject["Values"]?.jsonArray.orEmpty() }
            val values = HashMap(instance.values)
            sent.map { it.jsonObject }.filter { it.string("FieldID") in values }.forEach { values[it.string("FieldID")!!] = it.string("Value") }
            val hidden = sent.map { it.jsonObject }.filter { it.string("FieldID") in values }.associate { it.string("FieldID")!! to it.string("HiddenValue") }
            // the project documents to attach, by their ids
            val attach = (body["AttachFiles"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                .filter { id -> documents[id]?.let { doc -> folders.any { it.id == doc.folderId && it.projectId == project.id } } == true }
            if (body.string("WorkflowAction") in SAVE_ACTIONS) {
                // Saving keeps the step: the values are stored, required or not.
                instance.values.putAll(values)
                instance.hidden.putAll(hidden)
                instance.attached.addAll(attach)
                return@post call.respondJson(detailsJson(instance))
            }
            val action = instance.type.steps[instance.step].firstOrNull { it.id == body.string("WorkflowAction") }
                ?: return@post call.authError(HttpStatusCode.BadRequest, "Action is not available in this step")
            val missing = instance.type.fields.filter { it.required && values[it.id].isNullOrBlank() }
            if (missing.isNotEmpty()) {
                return@post call.authError(HttpStatusCode.BadRequest, "Required: " + missing.joinToString { it.label })
            }
            instance.values.putAll(values)
            instance.hidden.putAll(hidden)
            instance.attached.addAll(attach)
            instance.step = if (action.toStep < 0) instance.step else action.toStep
            instance.status = if (action.toStep < 0) COMPLETED else ACTIVE
            call.respondJson(detailsJson(instance))
        }
    }

    private fun io.ktor.server.routing.Route.gisRoutes() {
        post("/location") {
            call.session(jwts) ?: return@post
            val id = nextLocationId.getAndIncrement()
            val sent = Json.parseToJsonElement(call.receiveText()).jsonObject
            locations[id] = JsonObject(sent + ("locationId" to JsonPrimitive(id)))
            call.respondJson(JsonPrimitive(id))
        }
        get("/location") {
            call.session(jwts) ?: return@get
            val entityId = call.request.queryParameters["entityId"]
            val type = call.request.queryParameters["type"]
            call.respondJson(JsonArray(locations.values.filter { it.string("entityId") == entityId && it.string("type") == type }))
        }
        put("/location/{id}") {
            call.session(jwts) ?: return@put
            val id = call.parameters["id"]!!.toLong()
            if (!locations.containsKey(id)) return@put call.authError(HttpStatusCode.NotFound, "Unknown location")
            val sent = Json.parseToJsonElement(call.receiveText()).jsonObject
            locations[id] = JsonObject(sent + ("locationId" to JsonPrimitive(id)))
            call.respondText("", ContentType.Application.Json)
        }
        delete("/location/{id}") {
            call.session(jwts) ?: return@delete
            call.respondJson(JsonPrimitive(locations.remove(call.parameters["id"]!!.toLong()) != null))
        }
        get("/maps/account/{accountId}/default") {
            val session = call.session(jwts) ?: return@get
            if (session.accountId != call.parameters["accountId"]) return@get call.authError(HttpStatusCode.Forbidden, "Not a member of this account")
            val mapId = defaultMaps[session.accountId] ?: return@get call.respond(HttpStatusCode.NoContent)
            call.respondJson(mapJson(mapId))
        }
        get("/maps/user/{userId}") {
            val session = call.session(jwts) ?: return@get
            call.respondJson(JsonArray(maps.filterValues { it.first == session.accountId }.keys.map(::mapJson)))
        }
    }

    private fun newSession(userId: String, accountId: String, offlineToken: String, mfaPending: Boolean = false): Pair<Session, Map<String, String>> {
        val session = Session(userId, accountId, clock() + tokenLifetimeSeconds * 1000L, mfaPending)
        val tokens = mapOf("SecurityToken" to UUID.randomUUID().toString(), "jwt" to UUID.randomUUID().toString(), "OfflineToken" to offlineToken)
        securityTokens[tokens.getValue("SecurityToken")] = session
        // A session still waiting for its MFA code gets no jwt and no offline token that work.
        if (!mfaPending) {
            jwts[tokens.getValue("jwt")] = session
            offlineTokens[offlineToken] = session
        }
        return session to tokens
    }

    private fun authSuccess(issued: Pair<Session, Map<String, String>>): JsonObject = buildJsonObject {
        val (session, tokens) = issued
        put("AccountID", session.accountId)
        put("AccountName", accounts[session.accountId])
        put("IsMfaCodeRequired", session.mfaPending)
        // This stub always sends false for MFA setup, and for single sign-on with empty SSO fields
        // below. The real service sets these flags for each user and account.
        put("IsMfaSetupRequired", false)
        put("SecurityToken", tokens["SecurityToken"])
        put("OfflineToken", tokens["OfflineToken"])
        put("RefreshToken", tokens["OfflineToken"])
        put("IsSSOLoginRequired", false)
        put("SSOHeader", JsonNull)
        put("SSOUrl", JsonNull)
        put("SecurityTokenExpirationTimeInterval", tokenLifetimeSeconds)
        put("UserID", session.userId)
        put("ThereArePendingAgreements", users.first { it.id == session.userId }.pendingAgreements.isNotEmpty())
        put("jwt", tokens["jwt"])
    }

    /** Answers 401 (with a bearer challenge) unless the bearer token is known and not expired. */
    private suspend fun ApplicationCall.session(tokens: Map<String, Session>): Session? {
        val token = request.headers[HttpHeaders.Authorization]?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
        val session = token?.let { tokens[it] }?.takeIf { clock() < it.expiresAt && !it.mfaPending }
        val userId = parameters["userId"]
        if (session == null || (userId != null && userId != session.userId)) {
            response.header(HttpHeaders.WWWAuthenticate, "Bearer realm=\"ebuilder\"")
            authError(HttpStatusCode.Unauthorized, "Security token is missing, unknown or expired")
            return null
        }
        return session
    }

    private suspend fun ApplicationCall.project(session: Session): Project? =
        projects.firstOrNull { it.id == parameters["projectId"] && it.accountId == session.accountId }
            ?: null.also { authError(HttpStatusCode.NotFound, "Unknown project") }

    /** The project's document that the call's `objectId` names, or null once the call is answered (401 or 404). */
    private suspend fun ApplicationCall.projectDocument(): Document? {
        val project = project(session(securityTokens) ?: return null) ?: return null
        return documents[parameters["objectId"]]?.takeIf { doc -> folders.any { it.id == doc.folderId && it.projectId == project.id } }
            ?: null.also { authError(HttpStatusCode.NotFound, "Unknown file") }
    }

    /** Error bodies are JSON followed by an HTML error page, as the e-Builder server sends them. */
    private suspend fun ApplicationCall.authError(status: HttpStatusCode, text: String) {
        val json = buildJsonObject { put("Code", status.value); put("Detail", status.description); put("ErrorText", text) }
        respondText("$json<!DOCTYPE html><html><body><h1>${status.value} ${status.description}</h1></body></html>", ContentType.Application.Json, status)
    }

    private suspend fun ApplicationCall.respondJson(element: JsonElement) =
        respondText(element.toString(), ContentType.Application.Json)

    private fun projectJson(p: Project) = buildJsonObject {
        put("ProjectID", p.id); put("Name", p.name); put("AccountID", p.accountId)
        put("ProjectStatusID", p.statusId); put("ProjectStatusName", projectStatuses[p.statusId])
        put("AdminGroupID", "${p.id}-admins"); put("DocumentsRootFolderID", "${p.id}-docs"); put("MembersGroupID", "${p.id}-members")
        put("Description", p.description); put("TargetDate", "/Date(1798761600000+0000)/"); put("StartDate", "/Date(1735689600000+0000)/")
    }

    private fun workflowTypeJson(t: WorkflowType, accountId: String) = buildJsonObject {
        put("WorkflowTypeID", t.id); put("AccountID", accountId); put("Name", t.name); put("CanCreateNew", true)
        put("WorkflowModule", 2); put("WorkflowSubModule", 0); put("Prefix", t.prefix)
        put("IsLocationEnabled", true); put("IsCostWorkflow", false); put("CostIntegrationType", 0)
    }

    private fun detailsJson(instance: Instance) = buildJsonObject {
        val editable = instance.status != COMPLETED
        put("ID", instance.id)
        put("TypeID", instance.type.id)
        put("MainSections", buildJsonArray {
            add(buildJsonObject {
                put("SectionID", "main")
                put("Fields", JsonArray(instance.type.fields.map { f ->
                    buildJsonObject {
                        put("FieldID", f.id); put("DefaultValue", JsonNull); put("InputType", f.inputType); put("Description", JsonNull)
                        put("Label", f.label); put("IsRequired", f.required); put("Options", JsonNull); put("IsEditable", editable)
                    }
                }))
                put("HeaderText", instance.type.name)
                put("Values", JsonArray(instance.values.map { (id, value) ->
                    buildJsonObject { put("FieldID", id); put("Value", value); put("IsEditable", editable); put("HiddenValue", instance.hidden[id]); put("IsoDateValue", JsonNull) }
                }))
                put("DynamicGridName", JsonNull); put("DynamicGridColumns", JsonNull); put("DynamicGridRows", JsonNull)
                put("CanAdd", false); put("CanDelete", false); put("RedirectURL", JsonNull)
            })
        })
        put("Sections", JsonArray(emptyList()))
        val actions = if (instance.status == COMPLETED) emptyList() else instance.type.steps[instance.step]
        put("AvailableActions", JsonArray(actions.map { a ->
            buildJsonObject {
                put("ActionID", a.id); put("DisplayName", a.name); put("SkipValidation", false)
                put("ActionSection", JsonArray(emptyList())); put("CommentRequired", false); put("RequiresDocumentSignature", a.signature)
            }
        }))
        put("WorkflowAction", JsonNull); put("ActionValues", JsonNull); put("ModuleType", 2)
        put("AttachFiles", JsonNull)
        put("Files", JsonArray(instance.attached.mapNotNull { documents[it] }.map { fileJson(it, instance.projectId) }))
        val folder = attachmentsFolder(instance)
        put("AttachmentsFolder", buildJsonObject {
            put("CanUpload", folder.canUpload); put("FolderID", folder.id); put("Name", folder.name)
            put("ParentFolderID", folder.parentId); put("ProjectID", folder.projectId)
        })
        put("InstanceStatus", instance.status.toString())
    }

    private fun instanceJson(instance: Instance, project: Project, accountId: String) = buildJsonObject {
        put("WorkflowID", instance.id); put("AccountID", accountId); put("ProjectID", project.id); put("ProjectName", project.name)
        put("Name", instance.type.name); put("Subject", instance.values["subject"])
        put("InstanceStatus", instance.status.toString())
        put("DateDue", "/Date(${instance.created + 14 * 86_400_000L}+0000)/"); put("DateCreated", "/Date(${instance.created}+0000)/")
        put("WorkflowType", workflowTypeJson(instance.type, accountId))
        put("StepName", if (instance.status == COMPLETED) "Closed" else "Step ${instance.step + 1}"); put("StepID", instance.step.toString())
        put("Status", if (instance.status == COMPLETED) "Completed" else "Active")
    }

    private fun folderJson(folder: DocFolder): JsonObject = buildJsonObject {
        put("FolderID", folder.id); put("ProjectID", folder.projectId); put("Name", folder.name); put("CanUpload", folder.canUpload)
        put("ChildFolders", JsonArray(folders.filter { it.parentId == folder.id }.map(::folderJson)))
        put("ParentFolderID", folder.parentId)
        put("Files", JsonArray(documents.values.filter { it.folderId == folder.id }.sortedBy { it.name }.map { fileJson(it, folder.projectId) }))
    }

    private fun fileJson(document: Document, projectId: String) = buildJsonObject {
        put("FileID", document.id); put("AllowDownload", true); put("LastModifiedDate", "/Date(${document.modified}+0000)/")
        put("Name", document.name); put("ObjectID", document.id); put("ParentFolderID", document.folderId); put("ProjectID", projectId)
        put("Size", document.bytes.size); put("Extension", document.name.substringAfterLast('.', "")); put("Description", document.description)
    }

    private fun mapJson(mapId: String) = buildJsonObject {
        val (accountId, name, webMapId) = maps.getValue(mapId)
        put("mapId", mapId); put("mapName", name); put("webMapID", webMapId)
        put("webShareUrl", "urn:webmap:$webMapId"); put("isDefault", defaultMaps[accountId] == mapId)
        put("roles", JsonArray(emptyList()))
    }

    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.let { if (it is JsonNull) null else it.contentOrNull }

    companion object {
        private const val PAGE_SIZE = 25
        /** The input type of a process lookup field (a link to another workflow). */
        private const val PROCESS_LOOKUP = 16
        /** The MFA code of the seed user `mfa`. */
        const val MFA_CODE = "123456"
        // Wire codes of the instance states (the ordinals the client's WorkflowInstanceStatus reads).
        private const val DRAFT = 0
        private const val ACTIVE = 1
        private const val COMPLETED = 2
        /** The actions that save an instance without taking a step. */
        private val SAVE_ACTIONS = setOf("Save", "SaveDraft")
        // Wire codes of the signing states (the ordinals of the client's EnvelopeState).
        private const val SIGNATURE_REQUIRED = 1
        private const val ENVELOPE_SIGNED = 2
    }
}
