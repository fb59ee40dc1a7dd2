/*
 * Reads, creates and edits GIS features on feature service tables, turns table fields into form
 * attribute definitions, finds related and intersecting features, and keeps offline map area files
 * on disk. A layer id or name goes through the lookup to a service url, and loadedTable turns the
 * url into a loaded table held in the tables cache. Features that are read or created are held in
 * the features cache by object id. Updates and the edit checks only see features found there, so a
 * feature must be read or created before it can be updated.
 */
package com.welvavex.data.repository.map

import com.esri.arcgisruntime.data.ArcGISFeature
import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.Attachment
import com.esri.arcgisruntime.data.CodedValueDomain
import com.esri.arcgisruntime.data.Feature
import com.esri.arcgisruntime.data.FeatureTable
import com.esri.arcgisruntime.data.Field
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.GeometryType
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.symbology.Renderer
import com.esri.core.geometry.Envelope
import com.esri.core.geometry.Geometry
import com.esri.core.geometry.Point
import com.esri.core.geometry.SpatialReference
import com.welvavex.data.FeatureItem
import com.welvavex.data.OfflineMapAreaData
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldValueInfo
import com.welvavex.data.repository.domainitem.DomainValueData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.core.BaseResult
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.FeatureLayerInfo
import com.welvavex.presenter.map.MapLayerInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import com.esri.arcgisruntime.geometry.Geometry as NativeGeometry
import com.esri.arcgisruntime.geometry.SpatialReference as NativeSpatialReference

/** Where the map helper finds what the configuration knows about the map. */
interface MapLayerLookup {
    /** The feature service layer url of a map layer, by its id or name; null when none is configured. */
    suspend fun featureLayerUrl(layerIdOrName: String): String?

    /** The web maps of an offline area download: the layer urls of the web map's feature layers. */
    suspend fun webMapLayerUrls(webMapId: String): List<String>

    /** The configured feature layers of the web map shown (not basemaps, with a feature service layer). */
    suspend fun featureLayers(): List<MapLayerDomainModel>
}

/**
 * [MapHelperInterface] over the ArcGIS Maps SDK for Java: features are read from and written to the
 * feature service layers the map layer configuration names ([lookup]).
 */
class DesktopMapHelper(private val lookup: MapLayerLookup) : MapHelperInterface {
    /** Features read or created here, by feature (object) id, for the edit checks and updates that follow. */
    private val features = ConcurrentHashMap<String, Feature>()
    /**
     * Jobs of the offline area downloads now running, by portal item id. A download adds its own
     * job when it starts and removes it when it ends, and cancelDownloadOfflineMapArea finds the
     * job here.
     */
    private val downloads = ConcurrentHashMap<String, Job>()

    override fun applyArcGISLicense(): Boolean {
        info("ArcGIS: no licence is configured on this machine; the map runs unlicensed (development mode)")
        return false
    }

    /**
     * Null only when there is no geometry or the projection yields none. With no target spatial
     * reference, the geometry comes back as it is, and one already in the target is wrapped
     * without projecting.
     */
    override fun project(geometry: MapGeometry?, spatialReference: SpatialReference?): MapGeometry? {
        val native = nativeOf(geometry) ?: return null
        val target = spatialReference?.let { NativeSpatialReference.create(it.id) } ?: return DesktopMapGeometry(native)
        if (native.spatialReference == target) return DesktopMapGeometry(native, target)
        return GeometryEngine.project(native, target)?.let { DesktopMapGeometry(it, target) }
    }

    /**
     * The center of the geometry's bounding envelope, not its centroid: a line from (0, 0) to (10,
     * 2) gives (5, 1). Null for no geometry or an empty one.
     */
    override fun getCenterForGeometry(geometry: MapGeometry?): Point? {
        if (geometry == null || geometry.isEmpty()) return null
        return Envelope().also { geometry.geometry.queryEnvelope(it) }.center
    }

    /** The renderer in [rendererJson], else in [fallbackJson]; null when neither is a renderer. */
    fun getRendererFromJson(rendererJson: String?, fallbackJson: String?): Renderer? =
        listOfNotNull(rendererJson, fallbackJson).firstNotNullOfOrNull { json ->
            runCatching { Renderer.fromJson(json) }.onFailure { errorLog("Renderer JSON not readable: ${it.message}") }.getOrNull()
        }

    /**
     * An empty map when the layer's table cannot be found or loaded. Every value is null except
     * the type id field when creating with a known subtype.
     */
    override suspend fun getFeatureAttributeDefinitions(
        layerId: String,
        featureType: String?,
        template: String?,
        entityUidField: String?,
        geometryType: Geometry.Type,
        isCreate: Boolean,
    ): Map<AttributeDefinitionData, Any?> {
        val table = featureTable(layerId) ?: return emptyMap()
        // The subtype matches by its name or by its id written as text, so featureType may be
        // either.
        val subtype = (table as? ArcGISFeatureTable)?.featureTypes?.firstOrNull { it.name == featureType || it.id.toString() == featureType }
        val typeIdField = (table as? ArcGISFeatureTable)?.typeIdField
        val result = LinkedHashMap<AttributeDefinitionData, Any?>()
        // The index counts only form fields, so sort orders run 0, 1, 2 without gaps where system
        // fields are skipped. A field is read-only when the table does not let it be edited, or,
        // when editing an existing feature, when it is the entity uid field.
        table.fields.filter { it.isFormField() }.forEachIndexed { index, field ->
            val definition = field.toAttributeDefinition(layerId, index.toLong(), readOnly = !field.isEditable || (!isCreate && field.name == entityUidField))
            // On create, the type id field starts as the subtype's id, so the new feature belongs
            // to the chosen subtype.
            val value = if (isCreate && subtype != null && field.name == typeIdField) subtype.id else null
            result[definition] = value
        }
        // The geometry's sort order is the count of all fields, which is larger than any form
        // field index. With 8 fields, 6 of them form fields, those get 0 to 5 and the geometry
        // gets 8.
        result[geometryDefinition(layerId, table.fields.size.toLong(), geometryType)] = null
        return result
    }

    /** Date values as the map SDK takes them: a UTC [Calendar] for a date-time, a [LocalDate] for a date only. */
    override fun convertDateFieldValuesToNativeFormat(fields: Map<String, Pair<FieldType, Any?>>): Map<String, Any?> =
        fields.mapValues { (_, typed) -> nativeDate(typed.first, typed.second) }

    /**
     * Null when the value cannot be read as a time. A date-only field gets the calendar day of the
     * instant in UTC, whatever the machine's zone. Other fields get a UTC Calendar holding the
     * same instant.
     */
    private fun nativeDate(type: FieldType, value: Any?): Any? {
        val millis = toEpochMillis(type, value) ?: return null
        return if (type == FieldType.FieldTypeDateOnly) {
            Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
        } else {
            GregorianCalendar(TimeZone.getTimeZone("UTC")).apply { timeInMillis = millis }
        }
    }

    /**
     * Runs on the IO dispatcher and stops at the first failure with an error code. The failures
     * are: no table by layer id or by layer name, a table that does not allow adds, or no geometry
     * for a layer that needs one. After the local add, a service table's edits are applied to the
     * service, and a failure there is also reported as a failed add.
     */
    override suspend fun createFeatureWithAttributes(
        attributes: Map<String, Any?>,
        positionMetaData: PositionMetaData?,
        featureLayerInfo: FeatureLayerInfo,
    ): DataResult<FeatureItem> = withContext(Dispatchers.IO) {
        val result = DataResult<FeatureItem>()
        val table = featureTable(featureLayerInfo.layerId) ?: featureTable(featureLayerInfo.layerName)
        if (table == null) {
            result.error("GIS_LAYER_NOT_FOUND", "No feature layer ${featureLayerInfo.layerName}")
            return@withContext result
        }
        if (!table.canAdd()) {
            result.error("GIS_LAYER_NOT_EDITABLE", "Features cannot be added to ${featureLayerInfo.layerName}")
            return@withContext result
        }
        // A position whose geometry cannot be read becomes null here, so for a layer with geometry
        // it is reported as missing.
        val geometry = positionMetaData?.geometry?.let { nativeGeometry(it, table) }
        if (table.hasGeometry() && geometry == null) {
            result.error("GIS_FEATURE_NO_GEOMETRY", "A location is needed for ${featureLayerInfo.layerName}")
            return@withContext result
        }
        val feature = table.createFeature(tableValues(table, attributes), geometry)
        val added = table.addFeatureAsync(feature).sync()
        if (!added.isSuccess) {
            result.error("GIS_FEATURE_ADD_FAILED", added.error?.message ?: "")
            return@withContext result
        }
        val saved = (table as? ServiceFeatureTable)?.applyEditsAsync()?.sync()
        if (saved != null && !saved.isSuccess) {
            result.error("GIS_FEATURE_ADD_FAILED", saved.error?.message ?: "")
            return@withContext result
        }
        // The object id is read only after the edits are applied. A feature without one is not
        // cached, so it cannot be updated by id later.
        val featureId = objectId(table, feature)
        if (featureId != null) features[featureId] = feature
        result.data = toFeatureItem(table, feature, featureLayerInfo.layerName)
        result
    }

    /**
     * Needs a cached feature, put there by a read, an attachment fetch or a create. The given
     * attributes are merged into the feature's own, so columns not given keep their values. The
     * geometry changes only when the position parses to one.
     */
    override suspend fun updateFeatureAttributes(
        featureId: String,
        attributes: Map<String, Any?>,
        positionMetaData: PositionMetaData?,
    ): UnitResult = withContext(Dispatchers.IO) {
        val result = UnitResult()
        val feature = features[featureId]
        if (feature == null) {
            result.error("GIS_FEATURE_NOT_FOUND", "Feature $featureId was not read")
            return@withContext result
        }
        val table = feature.featureTable
        if (!table.canUpdate(feature)) {
            result.error("GIS_FEATURE_NOT_EDITABLE", "Feature $featureId cannot be edited")
            return@withContext result
        }
        feature.attributes.putAll(tableValues(table, attributes))
        positionMetaData?.geometry?.let { json -> nativeGeometry(json, table)?.let { feature.geometry = it } }
        // An error from applying the edits to the service is reported, but the changes already
        // made to the feature object stay.
        val updated = table.updateFeatureAsync(feature).sync()
        if (!updated.isSuccess) {
            result.error("GIS_FEATURE_UPDATE_FAILED", updated.error?.message ?: "")
            return@withContext result
        }
        (table as? ServiceFeatureTable)?.applyEditsAsync()?.sync()?.error?.let {
            result.error("GIS_FEATURE_UPDATE_FAILED", it.message ?: "")
        }
        result
    }

    /**
     * Null, not false, when the feature is not cached, so callers can tell "unknown" from "not
     * editable".
     */
    override fun canUpdate(featureId: String): Boolean? =
        features[featureId]?.let { it.featureTable.isEditable && it.featureTable.canUpdate(it) }

    override fun canEditGeometry(featureId: String): Boolean? =
        features[featureId]?.let { it.featureTable.isEditable && it.featureTable.canUpdate(it) && it.featureTable.hasGeometry() }

    override fun removeFeatureFromCache(featureId: String) {
        features.remove(featureId)
    }

    /** The attributes of the feature [featureId] in the first of [layerNames] that has it; null when none has. */
    suspend fun readFeatureAttributes(layerNames: List<String>, featureId: String): Map<AttributeDefinitionData, Any?>? {
        // Layers are tried in the given order. A layer whose table cannot be loaded, or which
        // lacks the feature, is skipped. The feature found is cached so that it can be updated
        // next.
        for (layerName in layerNames) {
            val table = featureTable(layerName) ?: continue
            val feature = queryFeature(table, featureId) ?: continue
            features[featureId] = feature
            val result = LinkedHashMap<AttributeDefinitionData, Any?>()
            // Definitions here are keyed by the layer name, and read-only follows only the field's
            // editability. toEpochMillis always yields millis for a Calendar or a LocalDate, so
            // the non-null assertion holds.
            table.fields.filter { it.isFormField() }.forEachIndexed { index, field ->
                // A date as the form's date fields read it (an Instant), not the map SDK's Calendar or LocalDate.
                result[field.toAttributeDefinition(layerName, index.toLong(), readOnly = !field.isEditable)] = feature.attributes[field.name].let { value ->
                    if (value is Calendar || value is LocalDate) kotlinx.datetime.Instant.fromEpochMilliseconds(toEpochMillis(FieldType.FieldTypeDate, value)!!) else value
                }
            }
            return result
        }
        return null
    }

    /** The attachments of the feature [featureId] in the first of [layerNames] that has it; null when none has. */
    suspend fun fetchFeatureAttachments(layerNames: List<String>, featureId: String): List<Attachment>? {
        // Only ArcGIS tables and features can have attachments, so others are skipped. A fetch
        // error is thrown to the caller instead of moving on to the next layer.
        for (layerName in layerNames) {
            val table = featureTable(layerName) as? ArcGISFeatureTable ?: continue
            val feature = queryFeature(table, featureId) as? ArcGISFeature ?: continue
            features[featureId] = feature
            val fetched = feature.fetchAttachmentsAsync().sync()
            fetched.error?.let { throw it }
            return fetched.result.orEmpty()
        }
        return null
    }

    /**
     * Loads every feature layer of the web map, with progress rising to 90. It then writes the
     * area's file under a .part name, renames it to .mmpk and reports 100; with three layers,
     * progress goes 0, 30, 60, 90, 100. A cancel ends in the CANCELLED error, and any other
     * exception ends in FAILED with its message.
     */
    override suspend fun downloadOfflineMapArea(webMapId: String, portalItemId: String, onProgress: (Int) -> Unit): DataResult<Any> {
        val result = DataResult<Any>()
        try {
            coroutineScope {
                // The job of this coroutineScope is registered so that a cancel reaches exactly
                // this download.
                downloads[portalItemId] = coroutineContext[Job]!!
                withContext(Dispatchers.IO) {
                    val layerUrls = lookup.webMapLayerUrls(webMapId)
                    onProgress(0)
                    // Every layer of the web map must be there to be taken offline.
                    layerUrls.forEachIndexed { index, url ->
                        val table = ServiceFeatureTable(url)
                        // A layer that does not load stops the whole download with its load error.
                        if (load(table) != LoadStatus.LOADED) throw IllegalStateException("Layer $url: ${table.loadError?.message}")
                        onProgress((index + 1) * 90 / layerUrls.size.coerceAtLeast(1))
                    }
                    val folder = File(DownloadOfflineMapTask.getOfflineMapsDirectoryPath(webMapId)).apply { mkdirs() }
                    val partial = File(folder, "$portalItemId.mmpk.part")
                    partial.writeText("{\"maps\":[\"$webMapId\"]}")
                    val target = File(folder, "$portalItemId.mmpk")
                    // Because the file is written as .part and renamed at the end, a .mmpk file
                    // exists only for a finished download, which is what
                    // areOfflineMapsAvailableForWebMap counts.
                    if (!partial.renameTo(target)) throw IllegalStateException("Cannot write ${target.path}")
                    onProgress(100)
                    result.data = OfflineMapAreaData(sizeBytes = target.length())
                }
            }
        } catch (e: CancellationException) {
            result.error(DownloadOfflineMapTask.CANCELLED)
        } catch (e: Exception) {
            errorLog("Offline map area $portalItemId of $webMapId not downloaded", e)
            result.error(DownloadOfflineMapTask.FAILED, e.message ?: "")
        } finally {
            downloads.remove(portalItemId)
        }
        return result
    }

    /**
     * NOT_FOUND when no download of that item is running, including one that has already finished.
     * Otherwise its job is cancelled, and the download itself returns the CANCELLED result.
     */
    override fun cancelDownloadOfflineMapArea(portalItemId: String): BaseResult {
        val result = UnitResult()
        val job = downloads.remove(portalItemId)
        if (job == null) result.error(DownloadOfflineMapTask.NOT_FOUND) else job.cancel()
        return result
    }

    /**
     * Deletes every entry in the web map's folder whose name starts with the portal item id, so
     * both the finished package and a left-over .part file are removed.
     */
    override fun deleteOfflineMapArea(webMapId: String, portalItemId: String) {
        File(DownloadOfflineMapTask.getOfflineMapsDirectoryPath(webMapId)).listFiles()
            ?.filter { it.name.startsWith(portalItemId) }
            ?.forEach { it.deleteRecursively() }
    }

    /**
     * Only finished packages count, since a .part file has the extension part. False for a null or
     * empty id or for a folder that does not exist.
     */
    override fun areOfflineMapsAvailableForWebMap(webMapId: String?): Boolean =
        !webMapId.isNullOrEmpty() &&
            File(DownloadOfflineMapTask.getOfflineMapsDirectoryPath(webMapId)).listFiles()?.any { it.extension == "mmpk" } == true

    /**
     * Only configured layers whose table loads and allows adds are offered, each with its table's
     * subtype names. Polylines map to Polyline, polygons and envelopes to Polygon, multipoints to
     * MultiPoint, and any other type to Point.
     */
    override suspend fun getCreatableFeatureLayers(): List<MapHelperInterface.CreatableFeatureLayer> =
        lookup.featureLayers().mapNotNull { layer ->
            val table = featureTable(layer.id)?.takeIf { it.canAdd() } ?: return@mapNotNull null
            MapHelperInterface.CreatableFeatureLayer(
                FeatureLayerInfo(
                    id = layer.id,
                    layerName = layer.layerDisplayName,
                    geometryType = when (table.geometryType) {
                        GeometryType.POLYLINE -> Geometry.Type.Polyline
                        GeometryType.POLYGON, GeometryType.ENVELOPE -> Geometry.Type.Polygon
                        GeometryType.MULTIPOINT -> Geometry.Type.MultiPoint
                        else -> Geometry.Type.Point
                    },
                ),
                (table as? ArcGISFeatureTable)?.featureTypes?.map { it.name }.orEmpty(),
            )
        }

    /**
     * Fetches the related features of all selected items at once, on the IO dispatcher in the
     * given scope, and waits for all of them. Each item's relatedFeatureItems is set in place, and
     * an item without a layer name is looked up by its description.
     */
    override suspend fun queryRelatedFeatures(
        selectedFeatureItems: List<FeatureItem>,
        viewModelScope: CoroutineScope,
        getMapLayerInfo: (String) -> MapLayerInfo?,
    ) {
        selectedFeatureItems.map { item ->
            viewModelScope.async(Dispatchers.IO) {
                item.relatedFeatureItems = relatedFeatures(item.featureId, item.layerName ?: item.description, getMapLayerInfo)
            }
        }.awaitAll()
    }

    override suspend fun hasRelatedFeatures(featureId: String, description: String, getMapLayerInfo: (String) -> MapLayerInfo?): Boolean =
        relatedFeatures(featureId, description, getMapLayerInfo).isNotEmpty()

    /** The features related to the feature [featureId] of the layer [layerName], each named by its configured layer. */
    private suspend fun relatedFeatures(featureId: String, layerName: String, getMapLayerInfo: (String) -> MapLayerInfo?): List<FeatureItem> {
        // Empty when the layer has no configured url, when its table does not load or is not an
        // ArcGIS table, or when the feature is not found. A failed related query is only logged
        // and counts as none found.
        val url = getMapLayerInfo(layerName)?.featureLayerUrl ?: return emptyList()
        val table = loadedTable(url) as? ArcGISFeatureTable ?: return emptyList()
        val feature = queryFeature(table, featureId) as? ArcGISFeature ?: return emptyList()
        val results = table.queryRelatedFeaturesAsync(feature).sync()
        results.error?.let { errorLog("Related features of $layerName $featureId: ${it.message}") }
        val layers = lookup.featureLayers()
        return results.result.orEmpty().flatMap { result ->
            val related = result.relatedTable
            val relatedUrl = (related as? ServiceFeatureTable)?.uri?.let { servicePath(it) }
            val name = layers.firstOrNull { layer -> layer.getLayerUrl()?.let { servicePath(it) } == relatedUrl }?.layerDisplayName ?: related.tableName
            result.map { toFeatureItem(related, it, name).copy(parentFeatureId = featureId, parentFeatureLayerName = layerName) }
        }
    }

    /**
     * Keyed by entity type, not layer name, so layers mapped to the same entity type are queried
     * once. An entity type without a configured url or a loadable table gets an empty list, and a
     * failed query is logged and also gives an empty list.
     */
    override suspend fun queryFeaturesAtGeometry(
        geometry: MapGeometry,
        layerNameToEntityType: Map<String, String>,
        getLayerInfo: (String) -> MapLayerInfo?,
    ): Map<String, List<FeatureItem>> {
        val area = nativeOf(geometry) ?: return emptyMap()
        return layerNameToEntityType.values.distinct().associateWith { entityType ->
            val info = getLayerInfo(entityType)
            val url = info?.featureLayerUrl ?: return@associateWith emptyList()
            val table = loadedTable(url) ?: return@associateWith emptyList()
            val query = QueryParameters().apply {
                this.geometry = area
                spatialRelationship = QueryParameters.SpatialRelationship.INTERSECTS
            }
            val found = table.queryFeaturesAsync(query).sync()
            found.error?.let { errorLog("Features of $entityType at the location: ${it.message}") }
            found.result?.map { toFeatureItem(table, it, info.mapLayer?.layerDisplayName ?: entityType) }.orEmpty()
        }
    }

    /** A feature service layer's url from "/rest/services/" on (the host may be written differently). */
    private fun servicePath(url: String): String = url.trimEnd('/').let { it.substring(it.indexOf("/rest/services/").coerceAtLeast(0)) }.lowercase()

    // ---

    private val tables = ConcurrentHashMap<String, FeatureTable>()

    /** The loaded table of the feature service layer that the configuration names [layerIdOrName]. */
    private suspend fun featureTable(layerIdOrName: String?): FeatureTable? {
        if (layerIdOrName.isNullOrEmpty()) return null
        return loadedTable(lookup.featureLayerUrl(layerIdOrName) ?: return null)
    }

    /** The loaded table of the feature service layer at [url]; one that fails to load is not kept, so the next call loads it again. */
    private suspend fun loadedTable(url: String): FeatureTable? {
        // Tables are shared by url among all callers, so each service layer is loaded once for as
        // long as it keeps loading.
        val table = tables.getOrPut(url) { ServiceFeatureTable(url) }
        if (load(table) != LoadStatus.LOADED) {
            errorLog("Feature layer $url not loaded: ${table.loadError?.message}")
            tables.remove(url)
            return null
        }
        return table
    }

    /**
     * Finds a feature by object id with a where clause such as OBJECTID = 42, using the table's
     * own field name. A non-numeric id, or a table without an object id field, gives null before
     * any query, so only a number enters the clause.
     */
    private suspend fun queryFeature(table: FeatureTable, featureId: String): Feature? {
        val objectIdField = (table as? ArcGISFeatureTable)?.objectIdField ?: return null
        val query = QueryParameters().apply { whereClause = "$objectIdField = ${featureId.toLongOrNull() ?: return null}" }
        return table.queryFeaturesAsync(query).sync().result?.firstOrNull()
    }

    private fun objectId(table: FeatureTable, feature: Feature): String? =
        (table as? ArcGISFeatureTable)?.objectIdField?.let { feature.attributes[it]?.toString() }

    /**
     * The display value is the layer's display field, else the object id, else empty text. The
     * description prefers the map layer's name, then the service layer name, then the given name.
     */
    private fun toFeatureItem(table: FeatureTable, feature: Feature, layerName: String): FeatureItem {
        val info = (table as? ArcGISFeatureTable)?.layerInfo
        val featureId = objectId(table, feature)
        val displayValue = info?.displayFieldName?.let { feature.attributes[it]?.toString() } ?: featureId ?: ""
        return FeatureItem(
            featureId = featureId ?: "",
            description = table.layer?.name ?: info?.serviceLayerName ?: layerName,
            layerName = layerName,
            featureType = com.welvavex.data.FeatureType.GISFEATURE,
            displayValue = displayValue,
            geometry = feature.geometry?.let { DesktopMapGeometry(it) },
            attributes = feature.attributes.toMap(),
        )
    }

    /** Esri JSON in WGS 84 (a collected position) in the table's spatial reference. */
    private fun nativeGeometry(json: String, table: FeatureTable): NativeGeometry? {
        // Null when the JSON does not parse to a desktop map geometry. Without a table spatial
        // reference, the parsed geometry is used as it is; otherwise it is projected only when its
        // spatial reference differs.
        val parsed = (MapGeometry.parseJsonGeometry(json) as? DesktopMapGeometry)?.nativeGeometry ?: return null
        val target = table.spatialReference ?: return parsed
        val geometry = if (parsed.spatialReference == target) parsed else GeometryEngine.project(parsed, target)
        // A point layer takes the last collected point of a path.
        if (table.geometryType == GeometryType.POINT && geometry is com.esri.arcgisruntime.geometry.Multipart) {
            return geometry.allPoints.lastOrNull()
        }
        return geometry
    }

    /** Form values as the table's fields take them (unknown columns and position values left out). */
    private fun tableValues(table: FeatureTable, attributes: Map<String, Any?>): Map<String, Any?> =
        attributes.mapNotNull { (column, value) ->
            val field = table.getField(column) ?: return@mapNotNull null
            // Fields the table marks as not editable are never written. Position values are left
            // out because the geometry is set on the feature, not as an attribute.
            if (!field.isEditable || value is PositionMetaData) return@mapNotNull null
            column to coerce(field, value)
        }.toMap()

    /**
     * Empty text becomes null for every field except text fields. Text for a number field is
     * parsed as a double first, so 12.7 for an integer field becomes 12, and text that does not
     * parse becomes null. Dates already in the map SDK's form pass through; other values go
     * through nativeDate.
     */
    private fun coerce(field: Field, value: Any?): Any? {
        if (value == null || (value is String && value.isEmpty() && field.fieldType != Field.Type.TEXT)) return null
        return when (field.fieldType) {
            Field.Type.SHORT, Field.Type.INTEGER -> (value as? Number)?.toInt() ?: value.toString().toDoubleOrNull()?.toInt()
            Field.Type.INT64, Field.Type.OID -> (value as? Number)?.toLong() ?: value.toString().toDoubleOrNull()?.toLong()
            Field.Type.DOUBLE, Field.Type.FLOAT -> (value as? Number)?.toDouble() ?: value.toString().toDoubleOrNull()
            Field.Type.DATE, Field.Type.TIMESTAMP_OFFSET -> value as? Calendar ?: nativeDate(FieldType.FieldTypeDate, value)
            Field.Type.DATE_ONLY -> value as? LocalDate ?: nativeDate(FieldType.FieldTypeDateOnly, value)
            Field.Type.TEXT, Field.Type.GUID, Field.Type.GLOBALID -> value.toString()
            else -> value
        }
    }

    /**
     * Numbers are taken as epoch milliseconds. Text is tried in order as whole milliseconds, a
     * date-time with offset, an instant, and a local date-time in the system zone. Last, it is
     * tried as a date in its first ten characters, taken at the start of the day in UTC for
     * date-only fields and in the system zone otherwise. Blank or unreadable text gives null.
     */
    private fun toEpochMillis(type: FieldType, value: Any?): Long? = when (value) {
        null -> null
        is Number -> value.toLong()
        is Instant -> value.toEpochMilli()
        is Calendar -> value.timeInMillis
        is LocalDate -> value.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        is LocalDateTime -> value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        is kotlinx.datetime.LocalDate -> java.time.LocalDate.of(value.year, value.monthNumber, value.dayOfMonth).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        else -> value.toString().takeIf { it.isNotBlank() }?.let { text ->
            text.toLongOrNull()
                ?: runCatching { OffsetDateTime.parse(text).toInstant().toEpochMilli() }.getOrNull()
                ?: runCatching { Instant.parse(text).toEpochMilli() }.getOrNull()
                ?: runCatching { LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }.getOrNull()
                ?: runCatching { LocalDate.parse(text.take(10)).atStartOfDay(if (type == FieldType.FieldTypeDateOnly) ZoneOffset.UTC else ZoneId.systemDefault()).toInstant().toEpochMilli() }.getOrNull()
        }
    }

    /**
     * Object id, global id, geometry, blob, raster and XML fields are never shown on the form.
     */
    private fun Field.isFormField(): Boolean = when (fieldType) {
        Field.Type.OID, Field.Type.GLOBALID, Field.Type.GEOMETRY, Field.Type.BLOB, Field.Type.RASTER, Field.Type.XML -> false
        else -> true
    }

    /**
     * A coded value domain makes the type CODED_VALUE whatever the field's storage type. The id is
     * the layer and the field name joined by a slash, and a field is required when it is not
     * nullable.
     */
    private fun Field.toAttributeDefinition(layer: String, order: Long, readOnly: Boolean): AttributeDefinitionData {
        val codedValues = (domain as? CodedValueDomain)?.codedValues
        val definition = AttributeDefinitionData(
            id = "$layer/$name",
            columnName = name,
            description = alias?.takeIf { it.isNotEmpty() } ?: name,
            type = when {
                codedValues != null -> FieldType.CODED_VALUE.name
                else -> when (fieldType) {
                    Field.Type.SHORT, Field.Type.INTEGER, Field.Type.INT64 -> FieldType.FieldTypeInteger.name
                    Field.Type.DOUBLE, Field.Type.FLOAT -> FieldType.FieldTypeDouble.name
                    Field.Type.DATE, Field.Type.TIMESTAMP_OFFSET -> FieldType.FieldTypeDate.name
                    Field.Type.DATE_ONLY -> FieldType.FieldTypeDateOnly.name
                    else -> FieldType.FieldTypeString.name
                }
            },
            domainName = domain?.name,
            required = !isNullable,
            readOnly = readOnly,
            sortOrder = order,
        )
        // The codes become the field's choices, keyed by the code as text, with displayorder
        // following the domain's own order.
        if (codedValues != null) {
            definition.customFieldValueInfos = codedValues.mapIndexed { index, coded ->
                coded.code.toString() to CustomFieldValueInfo(
                    DomainValueData(
                        id = coded.code.toString(),
                        domainname = domain?.name ?: name,
                        code = coded.code.toString(),
                        description = coded.name,
                        displayorder = index.toLong(),
                    )
                )
            }.toMap()
        }
        return definition
    }

    private fun geometryDefinition(layer: String, order: Long, geometryType: Geometry.Type) = AttributeDefinitionData(
        id = "$layer/$GEOMETRY_COLUMN",
        columnName = GEOMETRY_COLUMN,
        description = geometryType.name,
        type = FieldType.FieldTypePositionMetaData.name,
        required = true,
        sortOrder = order,
    )

    /** The map SDK geometry of [geometry], with its spatial reference (WGS 84 when it had none). */
    private fun nativeOf(geometry: MapGeometry?): NativeGeometry? {
        // A desktop geometry that has a spatial reference is used directly. Any other geometry is
        // rebuilt from its editor geometry and spatial reference.
        val native = (geometry as? DesktopMapGeometry)?.nativeGeometry
        if (native != null && native.spatialReference != null) return native
        return geometry?.let { EsriWktUtils.toNative(it.geometry, it.spatialReference) }
    }

    companion object {
        /** The column of the geometry among a GIS feature's form fields. */
        const val GEOMETRY_COLUMN = "SHAPE"
    }
}
