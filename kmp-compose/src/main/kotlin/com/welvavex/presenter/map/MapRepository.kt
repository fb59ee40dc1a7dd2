package com.welvavex.presenter.map

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.portal.PortalItem
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.GlobalState
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.map.ArcGISLicenseUtil
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.data.repository.map.MapLayerLookup
import com.welvavex.data.repository.map.MapLayerSelectionDomainModel
import com.welvavex.data.repository.map.getLayerUrl
import com.welvavex.data.repository.map.isOnline
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionsGisFeatureItemConfig
import com.welvavex.data.repository.map.load
import com.welvavex.di.injectDB
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.toDomainItemData
import com.welvavex.data.repository.map.GraphicOverlayDisplayItem
import com.welvavex.data.repository.map.GraphicRenderers
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueriesRepositoryInterface
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.attachments.FeatureAttachmentRepository
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.dataDirectory
import com.welvavex.data.repository.map.sync
import com.welvavex.kmp.core.BaseResult
import com.welvavex.kmp.core.UnitResult
import kotlinx.coroutines.withContext
import java.io.File
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.work.WorkDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapTask
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import tables.apps.Application_WebMapConfig
import tables.map.GisFeatureEdit
import tables.map.OfflineMapArea
import tables.map.OnlineBaseMapDefinition
import tables.user.User_Preference
import tables.domain.DomainItemTypeMapLayer
import com.welvavex.global.GlobalDatabase
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * What the map screens read and keep about the map of the current module
 * ([GlobalState.currentApplicationId]): its web maps, its configured map layers and basemaps, the
 * user's layer and basemap choices, offline map areas and the GIS features edited here.
 */
class MapRepository : KoinComponent, MapLayerLookup {
    private val configDatabase: ConfigDatabase by injectDB()
    private val workDatabase: WorkDatabase by injectDB()
    @get:JvmName("mapHelper")
    val mapHelperInterface: MapHelperInterface by inject()
    val configCacheInterface: ConfigCacheInterface by inject()
    @get:JvmName("credentialsService")
    val credentials: CredentialsServiceInterface by inject()

    fun getMapHelperInterface(): MapHelperInterface = mapHelperInterface

    fun getCredentials(): CredentialsServiceInterface = credentials

    private val appId: String get() = GlobalState.currentApplicationId.orEmpty()

    // Web maps and map layers

    /** The web maps of the current module. */
    fun getWebMaps(): List<Application_WebMapConfig> =
        configDatabase.application_WebMapConfigQueries.findByAppId(appId).executeAsList()

    private fun mapLayers(): List<MapLayerDomainModel> =
        configDatabase.mapLayerQueries.findByAppId(appId).executeAsList().map { MapLayerDomainModel.from(it) }

    /** The configured map layer named [key] (its id, name or entity type) with its feature service layer url. */
    fun getMapLayerInfo(key: String?): MapLayerInfo? {
        if (key.isNullOrEmpty()) return null
        val layer = configDatabase.mapLayerQueries.findById(key).executeAsOneOrNull()?.let { MapLayerDomainModel.from(it) }
            ?: mapLayers().firstOrNull { it.layerDisplayName == key || it.entitytype == key }
            ?: return null
        return MapLayerInfo(layer.getLayerUrl(), layer)
    }

    /** The feature service layer url of the map layer named [layerName] (its id, name or entity type). */
    fun getLayerUrl(layerName: String?): String? = getMapLayerInfo(layerName)?.featureLayerUrl

    /** The names of the module's map layers that draw [entityTypes], each with its entity type. */
    fun getLayerNamesForEntityTypes(entityTypes: Collection<String>): Map<String, String> =
        mapLayers().filter { it.entitytype != null && it.entitytype in entityTypes }
            .associate { it.layerDisplayName to it.entitytype!! }

    /** The Cityworks asset name (entity type) of each of [layerNames] that draws one, by layer name. */
    fun queryCwAssetNamesByLayerNames(layerNames: List<String>): Map<String, String> =
        mapLayers().filter { it.entitytype != null && it.layerDisplayName in layerNames }
            .associate { it.layerDisplayName to it.entitytype!! }

    /** The module's map layer that draws [entityType] (an empty one when none does). */
    fun getLayerInfoForEntityType(entityType: String): MapLayerInfo =
        mapLayers().firstOrNull { it.entitytype == entityType }?.let { MapLayerInfo(it.getLayerUrl(), it) } ?: MapLayerInfo(null, null)

    /** The map layers of the current module, read again by [initMapLayerSelections]. */
    @get:JvmName("moduleMapLayers")
    var moduleMapLayerSelections: List<MapLayerSelectionDomainModel> = emptyList()
        private set

    fun getModuleMapLayerSelections(): List<MapLayerSelectionDomainModel> = moduleMapLayerSelections

    /** Reads the map layers of the module [applicationId] (the current one when null). */
    fun initMapLayerSelections(applicationId: String? = null) {
        val id = applicationId ?: appId
        moduleMapLayerSelections = configDatabase.mapLayerQueries.findByAppId(id).executeAsList()
            .map { MapLayerSelectionDomainModel(it.id, MapLayerDomainModel.from(it)) }
    }

    // Basemaps

    /** The module's first basemap layer: the one shown while the user has chosen none. */
    @get:JvmName("defaultBaseMapLayer")
    val defaultBaseMapLayerDomainModel: MapLayerDomainModel?
        get() = mapLayers().filter { it.isBasemap }.minByOrNull { it.displayOrder }

    fun getDefaultBaseMapLayerDomainModel(): MapLayerDomainModel? = defaultBaseMapLayerDomainModel

    /** The basemap layer id the user chose; null when none. */
    fun getAlreadySelectedBasemapValue(): String? =
        UserPrefUtils.getStringPref(SELECTED_BASEMAP, "").takeIf { it.isNotEmpty() }

    fun updateBasemapUserPreference(mapLayerId: String) {
        UserPrefUtils.setPref(SELECTED_BASEMAP, mapLayerId)
    }

    /** The module's basemap layers, the one with id [selectedMapLayerId] marked selected. */
    fun getBasemapListItems(selectedMapLayerId: String?): List<BasemapListItem> =
        mapLayers().filter { it.isBasemap }.sortedBy { it.displayOrder }
            .map { BasemapListItem(it.id, it.layerDisplayName, it.id == selectedMapLayerId, it.isOnline) }

    /** The tiling scheme of the basemap service at [tiledServiceUrl]; null when it is not configured. */
    fun queryOnlineBasemapDefinition(tiledServiceUrl: String): OnlineBaseMapDefinition? =
        configDatabase.onlineBaseMapDefinitionQueries.findByUrl(tiledServiceUrl.trimEnd('/')).executeAsOneOrNull()
            ?: configDatabase.onlineBaseMapDefinitionQueries.findByUrl("${tiledServiceUrl.trimEnd('/')}/").executeAsOneOrNull()

    // The user's layer choices

    @Serializable
    private data class LayerPreference(val visible: Boolean, val searchable: Boolean, val order: Int)

    private fun layerPreference(layerId: String, isGraphicLayer: Boolean): LayerPreference? =
        UserPrefUtils.getStringPref(layerKey(layerId, isGraphicLayer), "").takeIf { it.isNotEmpty() }
            ?.let { runCatching { json.decodeFromString(LayerPreference.serializer(), it) }.getOrNull() }

    private fun layerKey(layerId: String, isGraphicLayer: Boolean) =
        "pk_map_layer_${appId}_${if (isGraphicLayer) "graphics_" else ""}$layerId"

    /** Whether the user shows the layer; [default] until they have chosen. */
    fun isLayerVisible(layerId: String, default: Boolean, isGraphicLayer: Boolean = false): Boolean =
        layerPreference(layerId, isGraphicLayer)?.visible ?: default

    /** Whether the user searches (identifies) in the layer; [default] until they have chosen. */
    fun isLayerSearchable(layerId: String, default: Boolean, isGraphicLayer: Boolean = false): Boolean =
        layerPreference(layerId, isGraphicLayer)?.searchable ?: default

    fun saveLayerPreference(scope: CoroutineScope, model: MapLayerSelectionModel) {
        scope.launch(Dispatchers.IO) { storeLayerPreference(model) }
    }

    fun saveLayerPreferences(scope: CoroutineScope, models: Collection<MapLayerSelectionModel>) {
        scope.launch(Dispatchers.IO) { models.forEach { storeLayerPreference(it) } }
    }

    internal fun storeLayerPreference(model: MapLayerSelectionModel) {
        UserPrefUtils.setPref(
            layerKey(model.id, model.isGraphicLayer),
            json.encodeToString(LayerPreference.serializer(), LayerPreference(model.isVisible, model.isSearchable, model.order)),
        )
    }

    /** The signed-in user's layer choices in the module [applicationId], again on every change. */
    fun getUserPreferenceListAsFlow(applicationId: String): Flow<List<User_Preference>> =
        getKoin().get<GlobalDatabase>().user_PreferenceQueries.findByUser(credentials.userId ?: "").asFlow().mapToList(Dispatchers.IO)
            .map { preferences -> preferences.filter { it.key.startsWith("pk_map_layer_${applicationId}_") } }
            .distinctUntilChanged()

    /** Whether the map layer [mapLayerId] draws a domain item type of the current classification. */
    fun isMapLayerForCurrentClassification(mapLayerId: String): Boolean {
        val classificationId = GlobalState.currentClassificationId ?: return false
        return configDatabase.domainItemTypeMapLayerQueries.findByMapLayerId(mapLayerId).executeAsList().filter { it.isDrawnOn }.any { link ->
            configDatabase.domainItemTypeQueries.findById(link.domainItemTypeId).executeAsOneOrNull()
                ?.domain_item_classification_id == classificationId
        }
    }

    /** The map layer that draws the domain item types of [classificationId]; null when none does. */
    fun getMapLayerId(classificationId: String?): String? {
        classificationId ?: return null
        return configDatabase.domainItemTypeQueries.findByClassificationId(classificationId).executeAsList()
            .firstNotNullOfOrNull { type -> configDatabase.domainItemTypeMapLayerQueries.findByDomainItemTypeId(type._id).executeAsList().firstOrNull { it.isDrawnOn }?.mapLayerId }
    }

    /** The query selected for the records, when it is a query of a GIS layer (a GIS filter). */
    private fun selectedGisQuery(): QueryState? =
        getKoin().getOrNull<QueriesRepositoryInterface>()?.getQueriesDisplayItem()
            ?.firstOrNull { it.queryId == QueriesRepository.selectedQueryId && it.isGisQuery }

    /** True while the records are filtered by a query of a GIS layer. */
    @get:JvmName("gisFilterSelected")
    val isGisFilterSelected: Boolean get() = selectedGisQuery() != null

    fun isGisFilterSelected(): Boolean = isGisFilterSelected

    /** Whether [mapLayerId] is the layer the selected GIS filter queries. */
    fun isMatchingLayerForSelectedQuery(mapLayerId: String): Boolean = selectedGisQuery()?.layerId == mapLayerId

    /** Whether the records of [item]'s classification are identified on the map: its map layer is searchable. */
    fun includeDomainItem(item: DomainItemListItem): Boolean {
        val layerId = getMapLayerId(item.classificationId) ?: return true
        return isLayerSearchable(layerId, default = true, isGraphicLayer = true)
    }

    // Records on the map

    /** The record [domainItemId] of the work database; null when there is none. */
    fun getDomainItemData(domainItemId: Long): DomainItemData? =
        workDatabase.domainItemQueries.findByInternalId(domainItemId).executeAsOneOrNull()?.toDomainItemData()

    /** The form values of [item] (column name to value), as the graphic of the record carries them. */
    fun getDomainItemAttributes(item: DomainItemListItem): Map<String, Any?> {
        val values = item.domainItem.values_json?.valuesMap.orEmpty().mapValues { (_, value) ->
            (value as? JsonPrimitive)?.let { primitive -> if (primitive.isString) primitive.content else primitive.booleanOrNull ?: primitive.longOrNull ?: primitive.doubleOrNull }
                ?: value.toString()
        }
        return values + mapOf(
            "__id" to item.domainItem.internalid,
            "displayname" to item.domainItem.displayname,
            "domainitemtype_id" to item.domainItem.domainitemtype_id,
            "domainitemstatus_id" to item.domainItem.domainitemstatus_id,
        )
    }

    /** One overlay per map layer that draws a domain item type of the current module. */
    fun getGraphicOverlayDisplayItems(): List<GraphicOverlayDisplayItem> {
        val types = configDatabase.domainItemTypeQueries.findByAppId(appId).executeAsList()
        return types.flatMap { type ->
            configDatabase.domainItemTypeMapLayerQueries.findByDomainItemTypeId(type._id).executeAsList().filter { it.isDrawnOn }.map { type to it.mapLayerId }
        }.distinctBy { it.second }.mapIndexedNotNull { index, (type, mapLayerId) ->
            val layer = configDatabase.mapLayerQueries.findById(mapLayerId).executeAsOneOrNull()?.let { MapLayerDomainModel.from(it) }
                ?: return@mapIndexedNotNull null
            GraphicOverlayDisplayItem(
                mapLayerSelectionDomainModel = MapLayerSelectionDomainModel(mapLayerId, layer),
                rendererJson = GraphicRenderers.forGeometry(type.geometry_type, index),
                fallBackRendererJson = GraphicRenderers.forGeometry(null, index),
                layerUrl = layer.url,
            )
        }
    }

    /** The renderer of the assets associated with the selected record. */
    val associatedAssetRendererJson: String get() = GraphicRenderers.forGeometry("point", 1)

    /** The renderer of the features a saved query finds. */
    val savedQueryRendererJson: String get() = GraphicRenderers.forGeometry("point", 4)

    /** The detail actions of a GIS feature shown as a record; Open in Web App only when [showOpenInWebApp]. */
    fun getGisFeatureItemQuickActions(showOpenInWebApp: Boolean): QuickActions =
        QuickActions(json.decodeFromString(QuickActionConfig.serializer(), QuickActionsGisFeatureItemConfig.buildConfig(showOpenInWebApp))
            .detailActions.sortedBy { it.sortOrder })

    // Offline map areas

    /**
     * The offline map areas of the current module, again on every change; first the list is brought up to date with
     * the preplanned map areas of the module's web maps.
     */
    val offlineMapAreasFlow: Flow<List<OfflineMapArea>>
        get() = flow {
            refreshOfflineMapAreas()
            emitAll(workDatabase.offlineMapAreaQueries.findByAppId(appId).asFlow().mapToList(Dispatchers.IO))
        }

    /**
     * Stores the preplanned map areas of each web map of the current module (keeping what is known of their
     * downloads); a web map whose areas cannot be read (e.g. offline) keeps the areas stored before.
     */
    suspend fun refreshOfflineMapAreas() = withContext(Dispatchers.IO) {
        val app = appId
        getWebMaps().forEach { webMap ->
            val item = PortalItem(ArcGISLicenseUtil.createPortal(webMap.portalurl), webMap.webmapid)
            val areas = OfflineMapTask(item).preplannedMapAreasAsync.sync()
            areas.error?.let { errorLog("Offline map areas of ${webMap.webmapid} not read: ${it.message}") }
            areas.result.orEmpty().forEach { area ->
                val portalItem = area.portalItem
                if (load(portalItem) != LoadStatus.LOADED) return@forEach
                val known = workDatabase.offlineMapAreaQueries.findById(portalItem.itemId).executeAsOneOrNull()
                workDatabase.offlineMapAreaQueries.insertOrReplace(
                    OfflineMapArea(
                        portalItemId = portalItem.itemId, app_id = app, webmapid = webMap.webmapid,
                        displayName = portalItem.title, description = portalItem.description, path = known?.path,
                        size = known?.size ?: 0, downloaded = known?.downloaded ?: false, last_sync = known?.last_sync ?: 0,
                    ),
                )
            }
        }
    }

    fun getOfflineMapAreas(): List<OfflineMapArea> = workDatabase.offlineMapAreaQueries.findByAppId(appId).executeAsList()

    /**
     * Records the download of the area [portalItemId] ([downloaded], at [timestamp] epoch seconds,
     * [size] bytes); not downloaded clears it. The thumbnail lies beside the data as `<id>.png`.
     */
    fun updateOfflineMapArea(portalItemId: String, timestamp: Long, size: Long, downloaded: Boolean, thumbnail: String?) {
        val area = workDatabase.offlineMapAreaQueries.findById(portalItemId).executeAsOneOrNull() ?: return
        val path = if (downloaded) com.welvavex.data.repository.map.DownloadOfflineMapTask.getExistingOfflineMapDirectoryPath(area.webmapid, portalItemId, false) else ""
        workDatabase.offlineMapAreaQueries.updateDownloaded(downloaded, path, size, timestamp, portalItemId)
    }

    /** Makes the downloaded area [offlineMapAreaId] the one the map opens. */
    fun selectLayer(offlineMapAreaId: String?) {
        UserPrefUtils.setPref(SELECTED_OFFLINE_MAP_AREA, offlineMapAreaId.orEmpty())
    }

    // GIS features

    /** Marks the feature as edited here and not yet sent ([unsynced]), or as sent; returns [unsynced]. */
    fun setFeatureAsUnsynced(featureId: String, layerName: String, unsynced: Boolean): Boolean {
        workDatabase.gisFeatureEditQueries.insertOrReplace(GisFeatureEdit(featureId, layerName, unsynced, System.currentTimeMillis() / 1000))
        return unsynced
    }

    fun isFeatureUnsynced(featureId: String, layerName: String): Boolean =
        workDatabase.gisFeatureEditQueries.findByFeature(featureId, layerName).executeAsOneOrNull()?.unsynced == true

    /** The attributes of the GIS feature [featureId], from the first of [layerNames] that has it. */
    suspend fun getGISFeatureAttributes(layerNames: List<String>, featureId: String): Map<AttributeDefinitionData, Any?>? =
        (mapHelperInterface as? DesktopMapHelper)?.readFeatureAttributes(layerNames, featureId)

    /**
     * Reads the attachments of the GIS feature [featureId] from its layer (the first of [layerNames]
     * that has it) and keeps the ones not kept yet, with their files, for the attachments list.
     */
    suspend fun getGISFeatureAttachments(layerNames: List<String>, featureId: String): BaseResult = withContext(Dispatchers.IO) {
        val result = UnitResult()
        val objectId = featureId.toLongOrNull()
        val helper = mapHelperInterface as? DesktopMapHelper
        if (objectId == null || helper == null) {
            result.error("GIS_ATTACHMENTS_NOT_FOUND", "No GIS feature $featureId")
            return@withContext result
        }
        try {
            val attachments = helper.fetchFeatureAttachments(layerNames, featureId)
            if (attachments == null) {
                result.error("GIS_ATTACHMENTS_NOT_FOUND", "No GIS feature $featureId in $layerNames")
                return@withContext result
            }
            val kept = featureAttachments.findAttachmentsByRelatedInternalIdAndActive(objectId).map { it.filename }.toSet()
            val folder = File(dataDirectory(), "gis_attachments${File.separator}$featureId").apply { mkdirs() }
            attachments.filter { "${it.id}_${it.name}" !in kept }.forEach { attachment ->
                val name = "${attachment.id}_${attachment.name}"
                val file = File(folder, name)
                attachment.fetchDataAsync().sync().result?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return@forEach
                featureAttachments.addFeatureAttachmentEntry(objectId, file.absolutePath, name, file.extension)
            }
        } catch (e: Exception) {
            errorLog("Attachments of GIS feature $featureId not read", e)
            result.error("GIS_ATTACHMENTS_SYNC_FAILED", e.message ?: "")
        }
        result
    }

    private val featureAttachments: FeatureAttachmentRepositoryInterface
        get() = getKoin().getOrNull<FeatureAttachmentRepositoryInterface>() ?: FeatureAttachmentRepository()

    // MapLayerLookup

    override suspend fun featureLayerUrl(layerIdOrName: String): String? = getMapLayerInfo(layerIdOrName)?.featureLayerUrl

    override suspend fun featureLayers(): List<MapLayerDomainModel> {
        // the web map shown: the stored choice, or the first one, as the map screen picks it (none: every layer)
        val webMaps = getWebMaps()
        val shownId = UserPrefUtils.getStringPref("pk_selected_webmap", "").takeIf { id -> webMaps.any { it.webmapid == id } }
            ?: webMaps.firstOrNull()?.webmapid
        val layers = mapLayers().filter { !it.isBasemap && it.getLayerUrl() != null }
        val shown = shownId?.let { id -> webMapLayerUrls(id).map { it.trimEnd('/') } } ?: return layers
        return layers.filter { it.getLayerUrl() in shown }
    }

    override suspend fun webMapLayerUrls(webMapId: String): List<String> {
        val config = getWebMaps().firstOrNull { it.webmapid == webMapId }
        val map = ArcGISMap(PortalItem(ArcGISLicenseUtil.createPortal(config?.portalurl), webMapId))
        if (load(map) != LoadStatus.LOADED) {
            errorLog("Web map $webMapId not loaded: ${map.loadError?.message}")
            throw IllegalStateException("Web map $webMapId not loaded")
        }
        return featureLayerUrls(map.operationalLayers)
    }

    private fun featureLayerUrls(layers: List<Layer>): List<String> = layers.flatMap { layer ->
        when (layer) {
            is GroupLayer -> featureLayerUrls(layer.layers)
            is FeatureLayer -> listOfNotNull((layer.featureTable as? ServiceFeatureTable)?.uri)
            else -> emptyList()
        }
    }

    fun onCleared() {
        moduleMapLayerSelections = emptyList()
    }

    /** A link to the layer the type's records are drawn on (not to a layer whose features records are made for). */
    private val DomainItemTypeMapLayer.isDrawnOn: Boolean get() = compatibleDomainItemTypeId == null && attributeDefinition == null

    companion object {
        const val SELECTED_BASEMAP = "pk_selected_basemap"
        const val SELECTED_OFFLINE_MAP_AREA = "pk_selected_offline_map_area"
        private val json = Json { ignoreUnknownKeys = true }
    }
}
