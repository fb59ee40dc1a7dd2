// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the web maps, feature layers and features
// of the seed file webmaps.json (with the relationship classes between layers). A layer's features, once
// edited, are kept in a file of its own under `<data folder>/arcgis-feature-services` (the program's data
// folder, `kmpcompose.dataDir`), so edits outlast a restart as on a feature service.
package com.esri.arcgisruntime.internal

import com.esri.arcgisruntime.ArcGISRuntimeException
import com.esri.arcgisruntime.arcgisservices.RelationshipInfo
import com.esri.arcgisruntime.data.Attachment
import com.esri.arcgisruntime.data.CodedValue
import com.esri.arcgisruntime.data.CodedValueDomain
import com.esri.arcgisruntime.data.Domain
import com.esri.arcgisruntime.data.FeatureType
import com.esri.arcgisruntime.data.Field
import com.esri.arcgisruntime.data.InheritedDomain
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.data.RangeDomain
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.GeometryType
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.symbology.Renderer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.UUID

/** An item of the seed: a web map or a basemap. */
class ItemDef(
    val itemId: String,
    val type: String,
    val title: String,
    val description: String,
    val snippet: String,
    val owner: String,
    val tags: List<String>,
)

/** A layer of a web map: a feature layer (url) or a group (children). */
class LayerRef(
    val id: String,
    val title: String,
    val url: String?,
    val visible: Boolean,
    val minScale: Double,
    val maxScale: Double,
    val children: List<LayerRef>,
)

class WebMapDef(
    val item: ItemDef,
    val spatialReference: SpatialReference,
    val initialExtent: Envelope?,
    val layers: List<LayerRef>,
    /** The web map's preplanned map areas ("Map Area" items). */
    val mapAreas: List<ItemDef> = emptyList(),
)

/** A feature layer of a service: its description and, in memory, its features and attachments. */
class LayerStore(
    val url: String,
    val serviceLayerId: Long,
    val serviceLayerName: String,
    val description: String,
    val geometryType: GeometryType,
    val spatialReference: SpatialReference,
    val displayField: String,
    val objectIdField: String,
    val globalIdField: String?,
    val typeIdField: String?,
    val fields: List<Field>,
    val featureTypes: List<FeatureType>,
    val renderer: Renderer?,
    val relationships: List<RelationshipInfo> = emptyList(),
) {
    class Row(val objectId: Long, val attributes: Map<String, Any?>, val geometry: Geometry?)

    private class StoredRow(var attributes: MutableMap<String, Any?>, var geometry: Geometry?) {
        val attachments = mutableListOf<Attachment>()
    }

    private val rows = LinkedHashMap<Long, StoredRow>()
    private var nextObjectId = 1L
    private var nextAttachmentId = 1L

    /** The file the layer's features are written to after each edit (none while the seed is read). */
    internal var file: File? = null

    private fun persist() {
        val f = file ?: return
        val json = buildJsonObject {
            put("nextObjectId", nextObjectId)
            put("features", buildJsonArray {
                rows.forEach { (id, row) ->
                    add(buildJsonObject {
                        put("objectId", id)
                        put("attributes", JsonObject(row.attributes.mapValues { (_, v) -> SeedStore.jsonOf(v) }))
                        row.geometry?.let { put("geometry", EsriGeometryJson.toJsonObject(it)) }
                    })
                }
            })
        }
        f.parentFile.mkdirs()
        f.writeText(json.toString())
    }

    /** Replaces the features by those written to [file] by an earlier run, if any. */
    @Synchronized
    internal fun restore(value: (JsonElement?, Field.Type?) -> Any?) {
        val f = file?.takeIf { it.isFile } ?: return
        val root = Json.parseToJsonElement(f.readText()).jsonObject
        rows.clear()
        (root["features"] as? JsonArray).orEmpty().forEach { e ->
            val o = e.jsonObject
            val attributes = LinkedHashMap<String, Any?>()
            (o["attributes"] as? JsonObject)?.forEach { (name, v) -> attributes[name] = value(v, fields.firstOrNull { it.name == name }?.fieldType) }
            val geometry = (o["geometry"] as? JsonObject)?.let { EsriGeometryJson.fromJsonObject(it, spatialReference) }
            rows[(o["objectId"] as JsonPrimitive).longOrNull!!] = StoredRow(attributes, geometry)
        }
        nextObjectId = (root["nextObjectId"] as? JsonPrimitive)?.longOrNull ?: ((rows.keys.maxOrNull() ?: 0L) + 1)
    }

    @Synchronized
    fun count(): Long = rows.size.toLong()

    @Synchronized
    fun row(objectId: Long): Row? = rows[objectId]?.let { Row(objectId, LinkedHashMap(it.attributes), it.geometry) }

    /** The rows that match the where clause, the geometry (in any spatial reference) and the object ids. */
    @Synchronized
    fun query(
        where: String?,
        geometry: Geometry?,
        relationship: QueryParameters.SpatialRelationship?,
        objectIds: List<Long>,
        maxFeatures: Int,
        offset: Int,
    ): List<Row> {
        val area = geometry?.takeIf { !it.isEmpty }?.let { GeometryEngine.project(it, spatialReference) }
        val matching = rows.entries.asSequence()
            .filter { objectIds.isEmpty() || it.key in objectIds }
            .filter {
                try {
                    WhereClause.matches(where, it.value.attributes)
                } catch (e: IllegalArgumentException) {
                    throw ArcGISRuntimeException(e.message ?: "Invalid where clause", e)
                }
            }
            .filter { area == null || relates(it.value.geometry, area, relationship) }
            .drop(offset.coerceAtLeast(0))
            .map { Row(it.key, LinkedHashMap(it.value.attributes), it.value.geometry) }
        return (if (maxFeatures > 0) matching.take(maxFeatures) else matching).toList()
    }

    private fun relates(g: Geometry?, area: Geometry, relationship: QueryParameters.SpatialRelationship?): Boolean {
        if (g == null || g.isEmpty) return false
        return when (relationship) {
            QueryParameters.SpatialRelationship.CONTAINS -> GeometryEngine.contains(g, area)
            QueryParameters.SpatialRelationship.WITHIN -> GeometryEngine.within(g, area)
            QueryParameters.SpatialRelationship.CROSSES -> GeometryEngine.crosses(g, area)
            QueryParameters.SpatialRelationship.TOUCHES -> GeometryEngine.touches(g, area)
            QueryParameters.SpatialRelationship.OVERLAPS -> GeometryEngine.overlaps(g, area)
            QueryParameters.SpatialRelationship.DISJOINT -> GeometryEngine.disjoint(g, area)
            QueryParameters.SpatialRelationship.ENVELOPE_INTERSECTS,
            QueryParameters.SpatialRelationship.INDEX_INTERSECTS,
            -> GeometryEngine.intersects(g.extent, area.extent)
            else -> GeometryEngine.intersects(g, area)
        }
    }

    /** The rows whose [field] holds [value] (none for a null value): the features related through a key field. */
    @Synchronized
    fun rowsWhere(field: String, value: Any?): List<Row> = if (value == null) emptyList() else
        rows.entries.filter { it.value.attributes[field] == value }.map { Row(it.key, LinkedHashMap(it.value.attributes), it.value.geometry) }

    /** Adds a row; sets its object id (and global id) and returns the object id. */
    @Synchronized
    fun add(attributes: Map<String, Any?>, geometry: Geometry?): Long {
        val id = nextObjectId++
        val stored = LinkedHashMap<String, Any?>()
        fields.forEach { stored[it.name] = null }
        stored.putAll(attributes)
        stored[objectIdField] = id
        if (globalIdField != null && stored[globalIdField] == null) stored[globalIdField] = "{${UUID.randomUUID().toString().uppercase()}}"
        rows[id] = StoredRow(stored, geometry?.let { GeometryEngine.project(it, spatialReference) })
        persist()
        return id
    }

    @Synchronized
    fun globalIdOf(objectId: Long): Any? = globalIdField?.let { rows[objectId]?.attributes?.get(it) }

    @Synchronized
    fun update(objectId: Long, attributes: Map<String, Any?>, geometry: Geometry?) {
        val row = rows[objectId] ?: throw ArcGISRuntimeException("No feature with object id $objectId")
        row.attributes = LinkedHashMap(attributes).also { it[objectIdField] = objectId }
        row.geometry = geometry?.let { GeometryEngine.project(it, spatialReference) }
        persist()
    }

    @Synchronized
    fun delete(objectId: Long) {
        rows.remove(objectId) ?: throw ArcGISRuntimeException("No feature with object id $objectId")
        persist()
    }

    private fun stored(objectId: Long) =
        rows[objectId] ?: throw ArcGISRuntimeException("No feature with object id $objectId (add it to its table first)")

    @Synchronized
    fun attachments(objectId: Long): List<Attachment> = stored(objectId).attachments.toList()

    /**
     * Attachments live only in memory because persist writes the features alone, so attachment
     * edits are lost on restart, unlike on a feature service, which keeps them.
     */
    @Synchronized
    fun addAttachment(objectId: Long, name: String?, contentType: String?, data: ByteArray): Attachment =
        Attachment(nextAttachmentId++, name ?: "attachment", contentType ?: "application/octet-stream", data.copyOf())
            .also { stored(objectId).attachments += it }

    @Synchronized
    fun updateAttachment(objectId: Long, attachmentId: Long, name: String?, contentType: String?, data: ByteArray) {
        val list = stored(objectId).attachments
        val index = list.indexOfFirst { it.id == attachmentId }
        if (index < 0) throw ArcGISRuntimeException("No attachment $attachmentId")
        list[index] = Attachment(attachmentId, name ?: list[index].name, contentType ?: list[index].contentType, data.copyOf())
    }

    @Synchronized
    fun deleteAttachment(objectId: Long, attachmentId: Long) {
        if (!stored(objectId).attachments.removeIf { it.id == attachmentId }) throw ArcGISRuntimeException("No attachment $attachmentId")
    }
}

object SeedStore {
    private const val RESOURCE = "/com/esri/arcgisruntime/internal/webmaps.json"

    private class Seed(
        val portalTitle: String,
        val webMaps: List<WebMapDef>,
        val basemaps: List<ItemDef>,
        val layers: Map<String, LayerStore>,
    )

    private var loaded: Pair<File, Seed>? = null

    /** The seed with the edits kept in the data folder; read again when the data folder is another one. */
    private val seed: Seed
        @Synchronized get() {
            val dir = File(System.getProperty("kmpcompose.dataDir")?.takeIf { it.isNotBlank() }
                ?: File(System.getProperty("user.home"), ".welvavex-unity-field").path, "arcgis-feature-services")
            return loaded?.takeIf { it.first == dir }?.second ?: load(dir).also { loaded = dir to it }
        }

    @JvmStatic
    fun portalTitle(): String = seed.portalTitle

    @JvmStatic
    fun webMaps(): List<WebMapDef> = seed.webMaps

    @JvmStatic
    fun webMap(itemId: String?): WebMapDef? = seed.webMaps.firstOrNull { it.item.itemId == itemId }

    @JvmStatic
    fun basemaps(): List<ItemDef> = seed.basemaps

    @JvmStatic
    fun item(itemId: String?): ItemDef? = webMap(itemId)?.item ?: seed.basemaps.firstOrNull { it.itemId == itemId }
        ?: seed.webMaps.flatMap { it.mapAreas }.firstOrNull { it.itemId == itemId }

    /** The seed layer of a feature service layer URL; the host is not compared, only the path from "/rest/services/". */
    @JvmStatic
    fun layer(url: String?): LayerStore? {
        val key = key(url ?: return null)
        return seed.layers[key]
    }

    /** The layer on the other side of [relationship], in the same service as [store]. */
    @JvmStatic
    fun relatedLayer(store: LayerStore, relationship: RelationshipInfo): LayerStore? =
        layer(store.url.substringBeforeLast('/') + "/" + relationship.relatedTableId)

    private fun key(url: String): String {
        val trimmed = url.trim().trimEnd('/')
        val i = trimmed.indexOf("/rest/services/", ignoreCase = true)
        return (if (i >= 0) trimmed.substring(i) else trimmed).lowercase()
    }

    private fun load(dir: File): Seed {
        val text = SeedStore::class.java.getResourceAsStream(RESOURCE)?.use { it.readBytes().decodeToString() }
            ?: throw ArcGISRuntimeException("Seed file $RESOURCE is missing")
        val root = Json.parseToJsonElement(text).jsonObject
        val layers = LinkedHashMap<String, LayerStore>()
        (root["services"] as? JsonArray).orEmpty().forEach { s ->
            val service = s.jsonObject
            (service["layers"] as? JsonArray).orEmpty().forEach { l ->
                val store = layer(service.str("url") ?: "", l.jsonObject)
                layers[key(store.url)] = store
                store.file = File(dir, key(store.url).removePrefix("/rest/services/").replace('/', '_') + ".json")
                store.restore(::value)
            }
        }
        val webMaps = (root["webMaps"] as? JsonArray).orEmpty().map { w ->
            val o = w.jsonObject
            WebMapDef(
                item = item(o, "Web Map"),
                spatialReference = EsriGeometryJson.spatialReferenceOf(o["spatialReference"]) ?: SpatialReference.create(3857),
                initialExtent = (o["initialExtent"] as? JsonObject)?.let { EsriGeometryJson.fromJsonObject(it, null) as? Envelope },
                layers = (o["operationalLayers"] as? JsonArray).orEmpty().map { layerRef(it.jsonObject) },
                mapAreas = (o["preplannedMapAreas"] as? JsonArray).orEmpty().map { item(it.jsonObject, "Map Area") },
            )
        }
        val basemaps = (root["basemaps"] as? JsonArray).orEmpty().map { item(it.jsonObject, "Web Map") }
        return Seed(root.str("portalTitle") ?: "Portal", webMaps, basemaps, layers)
    }

    private fun item(o: JsonObject, type: String) = ItemDef(
        itemId = o.str("itemId") ?: "",
        type = o.str("type") ?: type,
        title = o.str("title") ?: "",
        description = o.str("description") ?: "",
        snippet = o.str("snippet") ?: "",
        owner = o.str("owner") ?: "",
        tags = (o["tags"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull },
    )

    private fun layerRef(o: JsonObject): LayerRef = LayerRef(
        id = o.str("id") ?: UUID.randomUUID().toString(),
        title = o.str("title") ?: "",
        url = o.str("url"),
        visible = (o["visibility"] as? JsonPrimitive)?.booleanOrNull ?: true,
        minScale = (o["minScale"] as? JsonPrimitive)?.doubleOrNull ?: 0.0,
        maxScale = (o["maxScale"] as? JsonPrimitive)?.doubleOrNull ?: 0.0,
        children = (o["layers"] as? JsonArray).orEmpty().map { layerRef(it.jsonObject) },
    )

    private fun layer(serviceUrl: String, o: JsonObject): LayerStore {
        val id = (o["id"] as? JsonPrimitive)?.longOrNull ?: 0L
        val sr = EsriGeometryJson.spatialReferenceOf(o["spatialReference"]) ?: SpatialReference.create(4326)
        val fields = (o["fields"] as? JsonArray).orEmpty().map { field(it.jsonObject) }
        val typeIdField = o.str("typeIdField")
        val types = (o["types"] as? JsonArray).orEmpty().map { t ->
            val to = t.jsonObject
            val domains = LinkedHashMap<String, Domain>()
            (to["domains"] as? JsonObject)?.forEach { (fieldName, d) ->
                val type = fields.firstOrNull { it.name == fieldName }?.fieldType ?: Field.Type.TEXT
                domain(d.jsonObject, type)?.let { domains[fieldName] = it }
            }
            // Only a type's id, name and domains are read; its templates, which the SDK's
            // FeatureType also gives, are left out.
            FeatureType(value(to["id"], fields.firstOrNull { it.name == typeIdField }?.fieldType), to.str("name") ?: "", domains)
        }
        val store = LayerStore(
            url = "${serviceUrl.trimEnd('/')}/$id",
            serviceLayerId = id,
            serviceLayerName = o.str("name") ?: "Layer $id",
            description = o.str("description") ?: "",
            geometryType = when (o.str("geometryType")) {
                "esriGeometryPoint" -> GeometryType.POINT
                "esriGeometryMultipoint" -> GeometryType.MULTIPOINT
                "esriGeometryPolyline" -> GeometryType.POLYLINE
                "esriGeometryPolygon" -> GeometryType.POLYGON
                "esriGeometryEnvelope" -> GeometryType.ENVELOPE
                else -> GeometryType.UNKNOWN
            },
            spatialReference = sr,
            displayField = o.str("displayField") ?: "",
            objectIdField = o.str("objectIdField") ?: fields.firstOrNull { it.fieldType == Field.Type.OID }?.name ?: "OBJECTID",
            globalIdField = o.str("globalIdField") ?: fields.firstOrNull { it.fieldType == Field.Type.GLOBALID }?.name,
            typeIdField = typeIdField,
            fields = fields,
            featureTypes = types,
            renderer = (o["drawingInfo"] as? JsonObject)?.get("renderer")?.let { RendererJson.rendererFromJson(it.toString()) },
            relationships = (o["relationships"] as? JsonArray).orEmpty().map { r ->
                val ro = r.jsonObject
                // Only id, name, related table id and key field are read; cardinality and role,
                // which the SDK's RelationshipInfo also gives, are left out.
                RelationshipInfo(
                    (ro["id"] as? JsonPrimitive)?.longOrNull ?: 0L, ro.str("name") ?: "",
                    (ro["relatedTableId"] as? JsonPrimitive)?.longOrNull ?: 0L, ro.str("keyField") ?: "",
                )
            },
        )
        (o["features"] as? JsonArray).orEmpty().forEach { f ->
            val fo = f.jsonObject
            val attributes = LinkedHashMap<String, Any?>()
            (fo["attributes"] as? JsonObject)?.forEach { (name, v) ->
                attributes[name] = value(v, fields.firstOrNull { it.name == name }?.fieldType)
            }
            val geometry = (fo["geometry"] as? JsonObject)?.let { EsriGeometryJson.fromJsonObject(it, sr) }
            store.add(attributes, geometry)
        }
        return store
    }

    private fun field(o: JsonObject): Field {
        val type = fieldType(o.str("type"))
        return Field(
            o.str("name") ?: "",
            o.str("alias"),
            type,
            (o["editable"] as? JsonPrimitive)?.booleanOrNull ?: (type != Field.Type.OID && type != Field.Type.GLOBALID),
            (o["nullable"] as? JsonPrimitive)?.booleanOrNull ?: (type != Field.Type.OID),
            (o["length"] as? JsonPrimitive)?.intOrNull ?: 0,
            (o["domain"] as? JsonObject)?.let { domain(it, type) },
        )
    }

    /**
     * esriFieldTypeTimeOnly, esriFieldTypeTimestampOffset and esriFieldTypeRaster fall to UNKNOWN
     * here, while the SDK gives them TIME_ONLY, TIMESTAMP_OFFSET and RASTER.
     */
    private fun fieldType(esri: String?): Field.Type = when (esri) {
        "esriFieldTypeOID" -> Field.Type.OID
        "esriFieldTypeGlobalID" -> Field.Type.GLOBALID
        "esriFieldTypeGUID" -> Field.Type.GUID
        "esriFieldTypeString" -> Field.Type.TEXT
        "esriFieldTypeInteger" -> Field.Type.INTEGER
        "esriFieldTypeSmallInteger" -> Field.Type.SHORT
        "esriFieldTypeBigInteger" -> Field.Type.INT64
        "esriFieldTypeDouble" -> Field.Type.DOUBLE
        "esriFieldTypeSingle" -> Field.Type.FLOAT
        "esriFieldTypeDate" -> Field.Type.DATE
        "esriFieldTypeDateOnly" -> Field.Type.DATE_ONLY
        "esriFieldTypeBlob" -> Field.Type.BLOB
        "esriFieldTypeGeometry" -> Field.Type.GEOMETRY
        "esriFieldTypeXML" -> Field.Type.XML
        else -> Field.Type.UNKNOWN
    }

    private fun domain(o: JsonObject, type: Field.Type): Domain? = when (o.str("type")) {
        "codedValue" -> CodedValueDomain(
            o.str("name") ?: "",
            type,
            (o["codedValues"] as? JsonArray).orEmpty().map { c ->
                CodedValue(value(c.jsonObject["code"], type), c.jsonObject.str("name") ?: "")
            },
        )
        "range" -> (o["range"] as? JsonArray)?.let {
            RangeDomain(o.str("name") ?: "", type, value(it.getOrNull(0), type), value(it.getOrNull(1), type))
        }
        "inherited" -> InheritedDomain(o.str("name") ?: "", type)
        else -> null
    }

    /** An attribute value as JSON (a date as its milliseconds), as [value] reads it back. */
    internal fun jsonOf(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Calendar -> JsonPrimitive(v.timeInMillis)
        else -> JsonPrimitive(v.toString())
    }

    /** A JSON value as the SDK gives it for the field type (OID Long, INTEGER Integer, DATE Calendar, ...). */
    private fun value(e: JsonElement?, type: Field.Type?): Any? {
        val p = e as? JsonPrimitive ?: return null
        if (p is JsonNull) return null
        return when (type) {
            Field.Type.OID, Field.Type.INT64 -> p.longOrNull
            Field.Type.INTEGER -> p.intOrNull
            Field.Type.SHORT -> p.intOrNull?.toShort()
            Field.Type.DOUBLE -> p.doubleOrNull
            Field.Type.FLOAT -> p.doubleOrNull?.toFloat()
            Field.Type.DATE -> p.longOrNull?.let { ms ->
                GregorianCalendar(TimeZone.getTimeZone("UTC")).apply { timeInMillis = ms } as Calendar
            }
            Field.Type.TEXT, Field.Type.GUID, Field.Type.GLOBALID -> p.contentOrNull
            else -> if (p.isString) p.content else p.longOrNull ?: p.doubleOrNull ?: p.booleanOrNull
        }
    }

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
}
