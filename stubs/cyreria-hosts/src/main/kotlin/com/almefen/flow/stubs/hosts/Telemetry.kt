// Stand-in for Sentry's envelope endpoint (/api/<project>/envelope/), which CyreRia's error reporting
// sends to when it is switched on. Nothing is analysed: each received report is printed and kept.
package com.almefen.flow.stubs.hosts

import io.ktor.server.request.receive
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.json.jsonObject
import java.util.UUID
import java.util.zip.GZIPInputStream

class Telemetry {
    val reports = mutableListOf<String>()
}

fun Route.telemetryRoutes(hosts: Hosts) {
    post("/api/{project}/envelope/") {
        val bytes = call.receive<ByteArray>()
        val gzipped = call.request.headers["Content-Encoding"]?.contains("gzip") == true
        val envelope = (if (gzipped) GZIPInputStream(bytes.inputStream()).readBytes() else bytes).decodeToString()
        val header = envelope.lineSequence().firstOrNull().orEmpty()
        println("[crash report] ${envelope.length} bytes $header")
        synchronized(hosts.telemetry) { hosts.telemetry.reports += envelope }
        val eventId = runCatching { hostJson.parseToJsonElement(header).jsonObject.string("event_id") }.getOrNull()
        call.respondJson(jsonOf("id" to (eventId ?: UUID.randomUUID().toString().replace("-", ""))))
    }
}
