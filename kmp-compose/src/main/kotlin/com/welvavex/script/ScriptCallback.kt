/*
 * Answers the form scripts' requests on the desktop. Each call reads the work, config or global
 * database, or the network, and returns JSON text or null. Record queries go through record() and
 * toJson(), so every record has the same shape; summary mode drops geometry and values. The global
 * database and the sync service are looked up in Koin on every call through the lambdas, so either
 * may be null, and the calls that need them then return null. The HTTP client is built on first
 * use and shared; the string cache lives in the companion and is shared by every instance for the
 * life of the process.
 */
package com.welvavex.script

import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemSyncState
import com.welvavex.data.repository.domainitem.toDomainItemData
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.core.credentials.TokenHelperInterface
import com.welvavex.kmp.scripting.ScriptCallbackInterface
import com.welvavex.kmp.util.info
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.koin.mp.KoinPlatformTools
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

/**
 * What the form scripts ("UnityClient") may ask of the app: the records around the form's record,
 * form definitions, the user, REST calls, a cache, and the sync. Answers are JSON text.
 */
class ScriptCallback(
    private val tokenHelper: TokenHelperInterface,
    private val databases: SessionDatabases = SessionDatabases(),
    private val global: () -> GlobalDatabase? = { KoinPlatformTools.defaultContext().getOrNull()?.getOrNull<GlobalDatabase>() },
    private val sync: () -> SyncInterface? = { KoinPlatformTools.defaultContext().getOrNull()?.getOrNull<SyncInterface>() },
) : ScriptCallbackInterface {
    // Lazy, so no client exists until the first REST or GET call. The 20-second limit covers only
    // connecting; each request also sets its own 60-second timeout.
    private val http: HttpClient by lazy { HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build() }
    private val json = Json { ignoreUnknownKeys = true }

    override fun log(message: String) = info("Script: $message")

    // Looks the record up by internal id, not external id; it returns null when no row matches,
    // and callers skip such ids.
    private fun record(id: Long): DomainItemData? =
        databases.work.domainItemQueries.findByInternalId(id).executeAsOneOrNull()?.toDomainItemData()

    private fun DomainItemData.toJson(summary: Boolean = false): JsonObject = buildJsonObject {
        // The id falls back in order: externalid, then id, then internalid as text. For example,
        // with externalid and id both null and internalid 42, the value is "42".
        put("id", externalid ?: id ?: internalid.toString())
        put("internalId", internalid)
        put("domainItemTypeId", domainitemtype_id)
        put("statusId", domainitemstatus_id)
        put("displayName", displayname)
        put("status", status)
        put("relatedItemType", relateditemtype)
        put("relatedItemId", relateditemid1)
        // Summary output stops here, leaving out geometry and values to keep lists small.
        if (!summary) {
            put("geometry", geometry)
            // A record without values_json still gets an empty object, so scripts can always read
            // values.
            put("values", JsonObject(values_json?.valuesMap.orEmpty()))
        }
    }

    // Follows relationships from the parent. A null linkType keeps every link, and children whose
    // records are missing are dropped. With includeUnsaved false, children still in the LOCAL sync
    // state are also removed.
    private fun children(id: Long, includeUnsaved: Boolean = true, linkType: String? = null): List<DomainItemData> =
        databases.work.domainItemRelationshipQueries.findByParent(id).executeAsList()
            .filter { linkType == null || it.linkType == linkType }
            .mapNotNull { record(it.child_domainitem_id) }
            .filter { includeUnsaved || it.syncStatus != DomainItemSyncState.LOCAL }

    override fun getChildren(domainItemId: Long, includeUnsaved: Boolean, summary: Boolean, attributeDefinitionId: Long?): String? {
        // The attribute definition is turned into its column name, which then filters by link
        // type. An unknown id gives null, which means no filter, so all children are returned.
        val column = attributeDefinitionId?.let {
            databases.config.attributeDefinitionQueries.findById(it.toString()).executeAsOneOrNull()?.columnname
        }
        return JsonArray(children(domainItemId, includeUnsaved, column).map { it.toJson(summary) }).toString()
    }

    override fun getDomainItem(domainItemId: Long): String? = record(domainItemId)?.toJson()?.toString()

    // Walks the relationships from the child side. Missing parent records are skipped, and the
    // result is always an array, empty when there are no parents.
    override fun getParentDomainItems(domainItemId: Long, summary: Boolean): String? =
        JsonArray(
            databases.work.domainItemRelationshipQueries.findByChild(domainItemId).executeAsList()
                .mapNotNull { record(it.parent_domainitem_id)?.toJson(summary) }
        ).toString()

    // Returns null when the form definition is absent; formType is echoed into the result as
    // given, not checked against the form.
    override fun getFormData(formType: String, formId: String): String? {
        val form = databases.config.formDefinitionQueries.getById(formId).executeAsOneOrNull() ?: return null
        val fields = databases.config.attributeDefinitionQueries.findByFormDefinitionId(formId).executeAsList()
        return buildJsonObject {
            put("id", form._id)
            put("name", form.name)
            put("type", formType)
            put("fields", JsonArray(fields.map { f ->
                buildJsonObject {
                    put("id", f.id)
                    put("columnName", f.columnname)
                    put("displayName", f.displayname)
                    put("fieldType", f.fieldtype)
                    put("required", f.required)
                }
            }))
        }.toString()
    }

    override fun executeRestRequest(url: String, headers: String, body: String, method: String): String? {
        val builder = HttpRequest.newBuilder(URI(url)).timeout(Duration.ofSeconds(60))
        // Headers arrive as JSON object text. Text that is not a JSON object adds no headers and
        // raises no error. String values are sent without their quotes; other values are sent as
        // their JSON text.
        runCatching { json.parseToJsonElement(headers).jsonObject }.getOrNull()?.forEach { (name, value) ->
            builder.header(name, (value as? JsonPrimitive)?.content ?: value.toString())
        }
        // An empty body is sent as no body at all rather than as an empty string.
        val publisher = if (body.isEmpty()) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(body)
        builder.method(method.uppercase(), publisher)
        // This blocks the calling thread, and network exceptions are not caught here. Any status
        // code, including errors, is returned to the script as {status, body}, unlike httpGet.
        val response = http.send(builder.build(), HttpResponse.BodyHandlers.ofString())
        return buildJsonObject {
            put("status", response.statusCode())
            put("body", response.body())
        }.toString()
    }

    // runBlocking makes the suspend token lookup fit this synchronous interface, holding the
    // calling thread until it answers.
    override fun getToken(): String? = runBlocking { tokenHelper.getMaintainToken() }

    // Null when Koin has no context, no GlobalDatabase, or no row for the key.
    override fun getGlobalParameter(key: String): String? =
        global()?.globalPreferenceQueries?.findByKey(key)?.executeAsOneOrNull()?.value_

    // Gathers ids linked in both directions; distinct() keeps a record linked both ways from
    // appearing twice. The output uses the summary form.
    override fun getLinkedDomainItemsForDomainItem(key: Long): String =
        JsonArray(
            (databases.work.domainItemRelationshipQueries.findByParent(key).executeAsList().map { it.child_domainitem_id } +
                databases.work.domainItemRelationshipQueries.findByChild(key).executeAsList().map { it.parent_domainitem_id })
                .distinct().mapNotNull { record(it)?.toJson(summary = true) }
        ).toString()

    // Uses children()'s defaults: unsaved records and every link type are included, in the full
    // form.
    override fun getChildDomainItemsForDomainItem(key: Long): String =
        JsonArray(children(key).map { it.toJson() }).toString()

    /** Projects an Esri JSON geometry between WGS 84 (4326) and Web Mercator (3857/102100). */
    override fun project(geometry: String, outSRID: Int): String? {
        // Geometry that is not a JSON object yields null.
        val root = runCatching { json.parseToJsonElement(geometry).jsonObject }.getOrNull() ?: return null
        // latestWkid is preferred over wkid. It is read as a number and truncated, so 102100 and
        // 102100.0 both work; with no spatial reference, WGS 84 is assumed.
        val inSRID = (root["spatialReference"] as? JsonObject)?.let {
            (it["latestWkid"] ?: it["wkid"])?.jsonPrimitive?.doubleOrNull?.toInt()
        } ?: WGS84
        // Only the SRIDs listed in mercatorOrWgs are handled; any other input or output SRID gives
        // null.
        val from = mercatorOrWgs(inSRID) ?: return null
        val to = mercatorOrWgs(outSRID) ?: return null
        // When both SRIDs fall in the same family, the input text is returned untouched; asking
        // for 3857 from 102100 therefore keeps the old spatialReference.
        if (from == to) return geometry
        val convert: (Double, Double) -> Pair<Double, Double> = if (to == MERCATOR) ::toMercator else ::toWgs84
        // Converts one [x, y, ...] point. A value that is not an array, or whose first two entries
        // are not numbers, is returned as it is; any extra entries such as z or m are kept after
        // the new x and y.
        fun point(array: JsonElement): JsonElement {
            val xy = (array as? JsonArray) ?: return array
            val (x, y) = convert(xy[0].jsonPrimitive.doubleOrNull ?: return array, xy[1].jsonPrimitive.doubleOrNull ?: return array)
            return JsonArray(listOf(JsonPrimitive(x), JsonPrimitive(y)) + xy.drop(2))
        }
        // Works on a copy, so keys this method does not know pass through unchanged.
        val projected = root.toMutableMap()
        val x = root["x"]?.jsonPrimitive?.doubleOrNull
        val y = root["y"]?.jsonPrimitive?.doubleOrNull
        if (x != null && y != null) {
            val (px, py) = convert(x, y)
            projected["x"] = JsonPrimitive(px)
            projected["y"] = JsonPrimitive(py)
        }
        // Paths and rings are arrays of parts, and each part is an array of points, so the
        // conversion runs on every point of every part.
        listOf("paths", "rings").forEach { key ->
            (root[key] as? JsonArray)?.let { parts -> projected[key] = JsonArray(parts.map { part -> JsonArray((part as JsonArray).map(::point)) }) }
        }
        (root["points"] as? JsonArray)?.let { points -> projected["points"] = JsonArray(points.map(::point)) }
        // The spatial reference is replaced by {wkid: outSRID} alone, which drops any latestWkid.
        projected["spatialReference"] = buildJsonObject { put("wkid", outSRID) }
        return JsonObject(projected).toString()
    }

    // Collapses the known aliases to a family: 4326 becomes WGS84, and 3857, 102100, 102113 and
    // 900913 become MERCATOR.
    private fun mercatorOrWgs(srid: Int): Int? = when (srid) {
        4326 -> WGS84
        3857, 102100, 102113, 900913 -> MERCATOR
        else -> null
    }

    // Spherical Web Mercator on the WGS 84 equatorial radius. For example, lon 180 gives x =
    // 6378137·π ≈ 20037508.34, and lat 0 gives y = ln(tan(π/4)) = 0.
    private fun toMercator(lon: Double, lat: Double): Pair<Double, Double> =
        lon * EARTH_RADIUS * PI / 180 to ln(tan(PI / 4 + lat * PI / 360)) * EARTH_RADIUS

    // The inverse of toMercator: x = 20037508.34 gives lon 180, and y = 0 gives lat 2·atan(1) −
    // π/2 = 0.
    private fun toWgs84(x: Double, y: Double): Pair<Double, Double> =
        x / EARTH_RADIUS * 180 / PI to (2 * atan(exp(y / EARTH_RADIUS)) - PI / 2) * 180 / PI

    private fun httpGet(url: String): String? {
        val response = http.send(HttpRequest.newBuilder(URI(url)).GET().timeout(Duration.ofSeconds(60)).build(), HttpResponse.BodyHandlers.ofString())
        // A status outside 200..299 gives null instead of the error body; exceptions from send
        // propagate.
        return response.body().takeIf { response.statusCode() in 200..299 }
    }

    override fun getFeatureDetail(featureUrl: String): String? = httpGet(featureUrl)

    override fun getReplicaItem(replicaItemUrl: String): String? = httpGet(replicaItemUrl)

    // The query URL is fetched exactly as the script built it, and the raw response body is
    // returned.
    override fun findReplicaItems(replicaItemQueryUrl: String, exact: Boolean): String? = httpGet(replicaItemQueryUrl)

    // Null when the global database is unavailable.
    override fun getUser(id: Long): String? {
        val users = global()?.userAccountQueries ?: return null
        // First tries the local user id, then scans every user for a matching backend_user_id.
        val user = users.findById(id.toString()).executeAsOneOrNull()
            ?: users.selectAll().executeAsList().firstOrNull { it.backend_user_id == id.toString() }
            ?: return null
        return buildJsonObject {
            // The backend id is preferred, so scripts see the server's user id when one is known.
            put("id", user.backend_user_id ?: user._id)
            put("userName", user.username)
            put("fullName", user.full_name)
            put("email", user.email)
        }.toString()
    }

    // Writes to the companion's map, so a value put by one form is visible to every other form
    // until the process ends.
    override fun cachePut(key: String, value: String) {
        cache[key] = value
    }

    override fun cacheGet(key: String): String? = cache[key]

    // Returns the value that was removed, or null when the key was absent.
    override fun cacheRemove(key: String): String? = cache.remove(key)

    override fun triggerSync(taskSetName: String, foreground: Boolean): String? {
        val syncer = sync() ?: return null
        // A foreground request runs a manual sync; otherwise an upload sync is only scheduled.
        if (foreground) syncer.manualSync() else syncer.scheduleUploadSync()
        // taskSetName is echoed back as given and does not select what is synced; null means no
        // sync service was found.
        return taskSetName
    }

    override fun getLastSyncDateMillis(): Long {
        val times = databases.config.config_SyncQueries.selectAll().executeAsList().map { it.last_sync_time }
        // The latest last_sync_time across all config sync rows, or 0 when there are none.
        return times.maxOrNull() ?: 0L
    }

    // Clamped to 0..60000 ms, so −5 sleeps 0 ms and 120000 sleeps 60000 ms; it blocks the calling
    // thread.
    override fun sleep(millis: Long) = Thread.sleep(millis.coerceIn(0, 60_000))

    companion object {
        private const val WGS84 = 4326
        private const val MERCATOR = 3857
        // The WGS 84 semi-major axis in metres, used as the sphere radius in both projection
        // formulas.
        private const val EARTH_RADIUS = 6378137.0

        /** The scripts' cache, shared by every form for as long as the app runs. */
        private val cache = ConcurrentHashMap<String, String>()
    }
}
