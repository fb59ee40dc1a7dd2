// Stand-in for Supabase Storage (/storage/v1) as supabase-kt's storage client calls it: upload (POST, or
// PUT to replace, with x-upsert), authenticated download, list and delete, for the private `audio-files`
// bucket, and signed URLs (time-limited links that need no sign-in). Objects are kept in memory; only a
// signed-in user reaches them otherwise.
package com.almefen.flow.stubs.hosts

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.contentType
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import java.time.Instant
import java.util.UUID

val BUCKETS = setOf("audio-files")

class StoredObject(val id: String, val bytes: ByteArray, val contentType: String, val owner: String, val updatedAt: Instant)

fun storageError(status: HttpStatusCode, error: String, message: String) =
    HostError(status, jsonOf("statusCode" to status.value.toString(), "error" to error, "message" to message))

class ObjectStorage {
    private val objects = HashMap<String, StoredObject>() // "bucket/path" -> object
    // The signing key is random for each ObjectStorage instance, so signed URLs stop working after
    // a restart, while Supabase's signed tokens are JWTs checked against the project's fixed
    // secret.
    private val secret = ByteArray(32).also(SecureRandom()::nextBytes)

    /** A token for "bucket/path" that is good until [expiresAt] (epoch seconds). */
    fun signToken(key: String, expiresAt: Long): String {
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString("$key|$expiresAt".toByteArray())
        return "$payload.${mac(payload)}"
    }

    /** True when [token] was made by [signToken] for [key] and has not expired. */
    fun tokenAllows(token: String, key: String): Boolean = runCatching {
        val payload = token.substringBefore('.')
        if (!MessageDigest.isEqual(mac(payload).toByteArray(), token.substringAfter('.').toByteArray())) return false
        val (signedKey, expiresAt) = String(Base64.getUrlDecoder().decode(payload)).split('|')
        signedKey == key && expiresAt.toLong() > Instant.now().epochSecond
    }.getOrDefault(false)

    private fun mac(payload: String): String = Base64.getUrlEncoder().withoutPadding().encodeToString(
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(payload.toByteArray()),
    )

    @Synchronized
    fun put(bucket: String, path: String, bytes: ByteArray, contentType: String, owner: String, upsert: Boolean): StoredObject {
        val key = "$bucket/$path"
        if (!upsert && objects.containsKey(key)) throw storageError(HttpStatusCode.Conflict, "Duplicate", "The resource already exists")
        return StoredObject(objects[key]?.id ?: UUID.randomUUID().toString(), bytes, contentType, owner, Instant.now())
            .also { objects[key] = it }
    }

    @Synchronized
    fun get(bucket: String, path: String): StoredObject =
        objects["$bucket/$path"] ?: throw storageError(HttpStatusCode.NotFound, "not_found", "Object not found")

    @Synchronized
    fun delete(bucket: String, paths: List<String>): List<Pair<String, StoredObject>> =
        paths.mapNotNull { path -> objects.remove("$bucket/$path")?.let { path to it } }

    @Synchronized
    fun deleteOwnedBy(owner: String) {
        objects.values.removeAll { it.owner == owner }
    }

    @Synchronized
    fun list(bucket: String, prefix: String): List<Pair<String, StoredObject>> {
        val folder = if (prefix.isEmpty() || prefix.endsWith("/")) prefix else "$prefix/"
        // Objects in sub-folders are dropped, whereas Supabase lists each sub-folder as an entry
        // with a null id; search and sortBy from the request body are ignored, and the order is
        // always by name.
        return objects.filterKeys { it.startsWith("$bucket/$folder") }
            .map { (key, value) -> key.removePrefix("$bucket/$folder") to value }
            .filter { '/' !in it.first }
            .sortedBy { it.first }
    }
}

private fun ApplicationCall.storageUser(hosts: Hosts): Account {
    val bucket = parameters["bucket"]!!
    if (bucket !in BUCKETS) throw storageError(HttpStatusCode.NotFound, "Bucket not found", "Bucket not found")
    return requestUser(hosts) { storageError(HttpStatusCode.BadRequest, "Unauthorized", it) }
        ?: throw storageError(HttpStatusCode.Forbidden, "Unauthorized", "new row violates row-level security policy")
}

private fun ApplicationCall.objectPath() = parameters.getAll("path").orEmpty().joinToString("/")

/**
 * created_at and last_accessed_at repeat updated_at, so replacing an object also moves its
 * creation time, whereas Supabase keeps the time the object was first created.
 */
private fun objectJson(name: String, stored: StoredObject) = jsonOf(
    "name" to name, "id" to stored.id, "updated_at" to stored.updatedAt, "created_at" to stored.updatedAt,
    "last_accessed_at" to stored.updatedAt,
    "metadata" to jsonOf("size" to stored.bytes.size, "mimetype" to stored.contentType),
)

fun Route.storageRoutes(hosts: Hosts) = route("/storage/v1/object") {
    suspend fun ApplicationCall.upload(upsert: Boolean) {
        val user = storageUser(hosts)
        val bucket = parameters["bucket"]!!
        val path = objectPath()
        val stored = hosts.storage.put(
            bucket, path, receive<ByteArray>(), request.contentType().takeIf { it != ContentType.Any }?.toString()
                ?: "application/octet-stream", user.id, upsert,
        )
        respondJson(jsonOf("Id" to stored.id, "Key" to "$bucket/$path"))
    }
    post("/{bucket}/{path...}") { call.upload(call.request.headers["x-upsert"] == "true") }
    put("/{bucket}/{path...}") { call.upload(true) }
    get("/authenticated/{bucket}/{path...}") {
        call.storageUser(hosts)
        val stored = hosts.storage.get(call.parameters["bucket"]!!, call.objectPath())
        call.respondBytes(stored.bytes, ContentType.parse(stored.contentType))
    }
    post("/sign/{bucket}/{path...}") {
        call.storageUser(hosts)
        val bucket = call.parameters["bucket"]!!
        val path = call.objectPath()
        hosts.storage.get(bucket, path)
        val body = hostJson.parseToJsonElement(call.receiveText().ifBlank { "{}" }).jsonObject
        val expiresIn = body["expiresIn"]?.jsonPrimitive?.longOrNull ?: throw storageError(
            HttpStatusCode.BadRequest, "InvalidRequest", "expiresIn is required",
        )
        val token = hosts.storage.signToken("$bucket/$path", Instant.now().epochSecond + expiresIn)
        call.respondJson(jsonOf("signedURL" to "/object/sign/$bucket/$path?token=$token"))
    }
    get("/sign/{bucket}/{path...}") {
        val bucket = call.parameters["bucket"]!!
        val path = call.objectPath()
        val token = call.request.queryParameters["token"]
        if (token == null || !hosts.storage.tokenAllows(token, "$bucket/$path")) throw storageError(
            HttpStatusCode.BadRequest, "InvalidSignature", "The signature is invalid or has expired",
        )
        val stored = hosts.storage.get(bucket, path)
        call.respondBytes(stored.bytes, ContentType.parse(stored.contentType))
    }
    post("/list/{bucket}") {
        call.storageUser(hosts)
        val body = hostJson.parseToJsonElement(call.receiveText().ifBlank { "{}" }).jsonObject
        val limit = body["limit"]?.jsonPrimitive?.intOrNull ?: 100
        val offset = body["offset"]?.jsonPrimitive?.intOrNull ?: 0
        val items = hosts.storage.list(call.parameters["bucket"]!!, body.string("prefix").orEmpty())
        call.respondJson(JsonArray(items.drop(offset).take(limit).map { (name, stored) -> objectJson(name, stored) }))
    }
    delete("/{bucket}") {
        call.storageUser(hosts)
        val body = hostJson.parseToJsonElement(call.receiveText().ifBlank { "{}" }).jsonObject
        val prefixes = body["prefixes"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        val gone = hosts.storage.delete(call.parameters["bucket"]!!, prefixes)
        call.respondJson(JsonArray(gone.map { (name, stored) -> objectJson(name, stored) }))
    }
}
