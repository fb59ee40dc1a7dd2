// Stand-in for Supabase's PostgREST endpoint (/rest/v1/<table>) as supabase-kt's postgrest client calls
// it: GET (select), POST (insert, or upsert with Prefer resolution=...-duplicates and on_conflict), PATCH
// (update) and DELETE, each with PostgREST filters; Prefer return=representation and count=exact; the
// single-object Accept header. Rows live in Tables; no row-level policies are modelled.
package com.almefen.flow.stubs.hosts

import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.httpMethod
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.head
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

fun Route.restRoutes(hosts: Hosts) = route("/rest/v1/{table}") {
    val handler: suspend RoutingContext.() -> Unit = handler@{
        call.requestUser(hosts) { restError(HttpStatusCode.Unauthorized, "PGRST301", "JWT could not be verified: $it") }
        val table = call.parameters["table"]!!
        val tables = hosts.tables
        tables.schema(table)
        val params = call.request.queryParameters.entries().associate { it.key to it.value }
        // The query comes only from the URL parameters, so a Range request header is never read.
        // PostgREST also takes row limits from that header.
        val query = Query.parse(params)
        val prefer = call.request.headers.getAll("Prefer").orEmpty().flatMap { it.split(',') }.map { it.trim() }
        val method = call.request.httpMethod
        val rows: List<JsonObject> = when (method) {
            HttpMethod.Get, HttpMethod.Head -> tables.select(table, query)
            HttpMethod.Post -> {
                val resolution = prefer.find { it.startsWith("resolution=") }?.substringAfter('=')
                val onConflict = params["on_conflict"]?.firstOrNull()?.split(',')?.map { it.trim() }
                val upsertOn = if (resolution == null) null else onConflict ?: tables.schema(table).primaryKey
                val inserted = tables.insert(table, call.bodyRows(), upsertOn, resolution == "ignore-duplicates")
                // As a database trigger would: a new profile starts with its word-usage row.
                if (table == "users") inserted.forEach { row -> row.string("id")?.let { usageRow(tables, it) } }
                inserted.map { query.columns.project(table, it, tables) }
            }
            HttpMethod.Patch -> {
                requireWhere(params, "UPDATE")
                tables.update(table, query.filter, call.bodyRows().singleOrNull() ?: throw restError(
                    HttpStatusCode.BadRequest, "PGRST102", "An update takes one JSON object",
                )).map { query.columns.project(table, it, tables) }
            }
            HttpMethod.Delete -> {
                requireWhere(params, "DELETE")
                tables.delete(table, query.filter).map { query.columns.project(table, it, tables) }
            }
            else -> throw restError(HttpStatusCode.MethodNotAllowed, "PGRST117", "Unsupported HTTP method: ${method.value}")
        }
        // Only count=exact produces a Content-Range header here. PostgREST also answers
        // count=planned and count=estimated, but this handler writes no count for them.
        if ("count=exact" in prefer) {
            val total = if (method == HttpMethod.Get || method == HttpMethod.Head) tables.count(table, query) else rows.size
            val offset = params["offset"]?.firstOrNull()?.toIntOrNull() ?: 0
            // The offset comes only from the offset parameter, so the reported range starts at 0
            // when no offset parameter is given.
            call.response.header("Content-Range", if (rows.isEmpty()) "*/$total" else "$offset-${offset + rows.size - 1}/$total")
        }
        val reading = method == HttpMethod.Get || method == HttpMethod.Head
        if (!reading && "return=representation" !in prefer) {
            call.respond(if (method == HttpMethod.Post) HttpStatusCode.Created else HttpStatusCode.NoContent)
            return@handler
        }
        val status = if (method == HttpMethod.Post) HttpStatusCode.Created else HttpStatusCode.OK
        val body: JsonElement = if (call.request.headers["Accept"]?.contains("vnd.pgrst.object") == true) {
            rows.singleOrNull() ?: throw restError(
                HttpStatusCode.NotAcceptable, "PGRST116", "JSON object requested, multiple (or no) rows returned",
                "The result contains ${rows.size} rows",
            )
        } else JsonArray(rows)
        if (method == HttpMethod.Head) call.respond(status) else call.respondJson(status, body)
    }
    get(handler)
    head(handler)
    post(handler)
    patch(handler)
    delete(handler)
}

private suspend fun ApplicationCall.bodyRows(): List<JsonObject> {
    val parsed = runCatching { hostJson.parseToJsonElement(receiveText()) }.getOrElse {
        throw restError(HttpStatusCode.BadRequest, "PGRST102", "Empty or invalid json")
    }
    return when (parsed) {
        is JsonArray -> parsed.map { it.jsonObject }
        is JsonObject -> listOf(parsed)
        else -> throw restError(HttpStatusCode.BadRequest, "PGRST102", "Empty or invalid json")
    }
}

/** Supabase runs PostgREST with safeupdate: an UPDATE or DELETE must name at least one filter. */
private fun requireWhere(params: Map<String, List<String>>, verb: String) {
    val options = setOf("select", "order", "limit", "offset", "on_conflict", "columns")
    if (params.keys.none { it !in options }) throw restError(HttpStatusCode.BadRequest, "21000", "$verb requires a WHERE clause")
}
