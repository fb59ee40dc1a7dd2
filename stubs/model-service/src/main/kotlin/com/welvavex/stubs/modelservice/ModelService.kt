// Stand-in for the 3D model ("Connect") service that kmp-compose's trimbleconnect client calls: the
// views of the signed-in user's projects (with their thumbnails), the model layers of a view and the
// properties of a model object, and the BCF topics raised on records (POST /bcf/topics, GET
// /bcf/topics/{id}). Seed data below, kept in memory; every call needs a bearer token
// (any non-blank one: the tokens come from stubs/oauth-server). It also answers the weather requests
// of the forms' weather fields (Weather.kt): GET /weather/current?latitude=&longitude= and
// GET /weather/locations?query=. Binds 127.0.0.1 only.
package com.welvavex.stubs.modelservice

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.request.receiveText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

class ModelService {
    private var engine: EmbeddedServer<*, *>? = null
    var port: Int = 0
        private set
    private val topics = java.util.concurrent.ConcurrentHashMap<String, JsonObject>()

    /** Starts on [port] (0 picks a free one) and returns this service; [port] then holds the bound one. */
    fun start(port: Int = 0): ModelService {
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            routing {
                get("/views") {
                    if (!authorized(call)) return@get
                    val base = "http://127.0.0.1:${this@ModelService.port}"
                    call.respondJson(JsonArray(Seed.views.map { it.toJson(base) }))
                }
                get("/views/{viewId}/thumbnail") {
                    val view = Seed.views.firstOrNull { it.id == call.parameters["viewId"] }
                    if (view == null) {
                        call.respondText("no such view", status = HttpStatusCode.NotFound)
                    } else {
                        call.respondBytes(thumbnail(view.colour), ContentType.Image.PNG)
                    }
                }
                get("/views/{viewId}/layers") {
                    if (!authorized(call)) return@get
                    val viewId = call.parameters["viewId"]
                    if (Seed.views.none { it.id == viewId }) {
                        call.respondText("no such view", status = HttpStatusCode.NotFound)
                        return@get
                    }
                    call.respondJson(buildJsonObject {
                        put("modelLayers", JsonArray(Seed.layers.filter { it.viewId == viewId }.map { it.toJson() }))
                    })
                }
                post("/bcf/topics") {
                    if (!authorized(call)) return@post
                    val body = runCatching { Json.parseToJsonElement(call.receiveText()) as JsonObject }.getOrNull()
                    val title = (body?.get("title") as? JsonPrimitive)?.content
                    if (title.isNullOrBlank()) {
                        call.respondText("title required", status = HttpStatusCode.BadRequest)
                        return@post
                    }
                    val id = "topic-${topics.size + 1}"
                    val topic = buildJsonObject {
                        put("guid", id)
                        put("title", title)
                        body["referenceId"]?.let { put("referenceId", it) }
                        put("url", "http://127.0.0.1:${this@ModelService.port}/bcf/topics/$id")
                    }
                    topics[id] = topic
                    call.respondJson(topic)
                }
                get("/bcf/topics/{topicId}") {
                    val topic = topics[call.parameters["topicId"]]
                    if (topic == null) call.respondText("no such topic", status = HttpStatusCode.NotFound) else call.respondJson(topic)
                }
                get("/weather/current") {
                    val latitude = call.request.queryParameters["latitude"]?.toDoubleOrNull()
                    val longitude = call.request.queryParameters["longitude"]?.toDoubleOrNull()
                    if (latitude == null || longitude == null || latitude !in -90.0..90.0 || longitude !in -180.0..180.0) {
                        call.respondText("latitude and longitude required", status = HttpStatusCode.BadRequest)
                    } else {
                        call.respondJson(Weather.current(latitude, longitude))
                    }
                }
                get("/weather/locations") {
                    call.respondJson(Weather.search(call.request.queryParameters["query"].orEmpty()))
                }
                get("/models/{modelId}/objects/{objectId}") {
                    if (!authorized(call)) return@get
                    val modelId = call.parameters["modelId"]
                    val objectId = call.parameters["objectId"]?.toLongOrNull()
                    val modelObject = Seed.objects.firstOrNull { it.modelId == modelId && it.id == objectId }
                    if (modelObject == null) {
                        call.respondText("no such object", status = HttpStatusCode.NotFound)
                    } else {
                        call.respondJson(buildJsonObject {
                            put("modelId", modelObject.modelId)
                            put("objectDetails", buildJsonArray { add(modelObject.toJson()) })
                        })
                    }
                }
            }
        }
        server.start(wait = false)
        engine = server
        this.port = runBlocking { server.engine.resolvedConnectors().first().port }
        return this
    }

    fun stop() {
        engine?.stop(100, 500)
        engine = null
    }

    private suspend fun authorized(call: ApplicationCall): Boolean {
        val header = call.request.headers[HttpHeaders.Authorization]?.trim().orEmpty()
        val token = if (header.startsWith("Bearer", ignoreCase = true)) header.substring("Bearer".length).trim() else ""
        if (token.isNullOrEmpty()) {
            call.respondText("""{"message":"token expired"}""", ContentType.Application.Json, HttpStatusCode.Unauthorized)
            return false
        }
        return true
    }

    private suspend fun ApplicationCall.respondJson(element: JsonElement) =
        respondText(Json.encodeToString(JsonElement.serializer(), element), ContentType.Application.Json)

    /** A plain one-colour square, the view's placeholder thumbnail. */
    private fun thumbnail(rgb: Int): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(rgb)
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}

/** The seed: two projects, three views, their layers and a few model objects. */
internal object Seed {
    class View(val id: String, val name: String, val description: String?, val createdOn: String, val projectId: String, val colour: Int) {
        fun toJson(base: String) = buildJsonObject {
            put("id", id)
            put("name", name)
            description?.let { put("description", it) }
            put("createdOn", createdOn)
            put("projectId", projectId)
            put("thumbnail", "$base/views/$id/thumbnail")
        }
    }

    class Layer(val viewId: String, val id: String, val name: String, val modelId: String, val visible: Boolean) {
        fun toJson() = buildJsonObject {
            put("id", id)
            put("name", name)
            put("modelId", modelId)
            put("visible", visible)
        }
    }

    class ModelObject(val modelId: String, val id: Long, val objectClass: String, val productName: String, val sets: Map<String, Map<String, Any>>) {
        fun toJson(): JsonObject = buildJsonObject {
            put("id", id)
            put("class", objectClass)
            put("product", buildJsonObject { put("name", productName) })
            put("properties", JsonArray(sets.map { (setName, props) ->
                buildJsonObject {
                    put("name", setName)
                    put("properties", JsonArray(props.map { (name, value) ->
                        buildJsonObject {
                            put("name", name)
                            put("value", if (value is Number) JsonPrimitive(value) else JsonPrimitive(value.toString()))
                        }
                    }))
                }
            }))
        }
    }

    val views = listOf(
        View("view-101", "Pump station, level 1", "Ground floor with the pumps and valves", "2026-03-02T09:15:00Z", "project-1", 0x2E7D32),
        View("view-102", "Pump station, roof", null, "2026-03-04T14:40:00Z", "project-1", 0x1565C0),
        View("view-201", "Bridge deck", "Deck, bearings and railings", "2026-05-11T07:05:00Z", "project-2", 0xC62828),
    )

    val layers = listOf(
        Layer("view-101", "layer-1", "Structure", "model-1", true),
        Layer("view-101", "layer-2", "Piping", "model-2", true),
        Layer("view-102", "layer-3", "Roof", "model-3", true),
        Layer("view-201", "layer-4", "Deck", "model-4", true),
        Layer("view-201", "layer-5", "Railings", "model-5", false),
    )

    val objects = listOf(
        ModelObject("model-2", 4101, "IfcValve", "Gate valve DN150", mapOf(
            "Pset_ValveTypeCommon" to mapOf("Size" to 150, "Material" to "Ductile iron"),
            "Identity" to mapOf("Tag" to "GV-014"),
        )),
        ModelObject("model-2", 4102, "IfcPump", "Centrifugal pump P-2", mapOf(
            "Pset_PumpTypeCommon" to mapOf("FlowRate" to 38.5, "Power" to 22),
        )),
        ModelObject("model-4", 7001, "IfcSlab", "Deck slab", mapOf(
            "Dimensions" to mapOf("Thickness" to 0.25, "Length" to 42.0),
        )),
    )
}

/** Runs the stand-in alone: `exec:java -Dexec.args=PORT` (default 8096). */
fun main(args: Array<String>) {
    val service = ModelService().start(args.firstOrNull()?.toIntOrNull() ?: 8096)
    println("model service stand-in on http://127.0.0.1:${service.port}")
    Thread.currentThread().join()
}
