/*
 * Drives the desktop ArcGIS map for the shared MapViewModel. It builds graphics overlays for
 * domain items, child domain items and saved-query results, projects their geometries into the
 * map's spatial reference, and pushes viewpoint requests, layer lists, base map tiles and legends
 * into DesktopMapUiState and the inherited flows. The init block wires collectors onto the common
 * UI state. loadMapLayers runs the load sequence: base map collection, domain item overlays, layer
 * models, the loaded flag that releases zoom-to-extent, and then the legend. The locked bodies of
 * the three overlay builders share one Mutex, so they never overlap, and identify requests walk
 * feature and group layers to query each searchable, in-scale table.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.arcgisservices.ArcGISFeatureLayerInfo
import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.Feature
import com.esri.arcgisruntime.data.FeatureQueryResult
import com.esri.arcgisruntime.data.FeatureTable
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Multipoint
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.Item
import com.esri.arcgisruntime.mapping.MobileMapPackage
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.portal.Portal
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.SimpleFillSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import com.esri.arcgisruntime.symbology.Symbol
import com.esri.arcgisruntime.symbology.UniqueValueRenderer
import com.esri.arcgisruntime.util.ListenableList
import com.esri.core.geometry.Envelope as EditorEnvelope
import com.esri.core.geometry.Geometry as EditorGeometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.MapLayerItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.DownloadOfflineMapTask
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.FutureResult
import com.welvavex.data.repository.map.GraphicOverlayDisplayItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.map.convert
import com.welvavex.data.repository.map.load
import com.welvavex.data.repository.map.sync
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.map.BaseMapDisplayItem
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.compose.ui.content.map.RELATION_ANY_INTERACTION
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.map.compass.DesktopCompassEventListener
import com.welvavex.kmp.compose.ui.map.compass.Location
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.oauth.mapAuthConfig
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.util.toImageBitmap
import java.io.File
import java.util.concurrent.CancellationException
import javafx.scene.paint.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.tokenStoreForMap

/**
 * Desktop map view model built on MapViewModel. domainItemId is passed on as initialDomainItemId,
 * and mapHolderInterface is always null here.
 */
class DesktopMapViewModel (
    globalDataRepository: GlobalDataRepositoryInterface,
    mapRepository: MapRepository,
    locationManager: UnityLocationManagerInterface,
    domainItemRepository: DomainItemRepositoryInterface,
    domainItemDataHelper : DomainItemDataHelperInterface,
    createDomainItemHelper: CreateDomainItemHelperInterface,
    workflowRepositoryInterface: WorkflowRepositoryInterface,
    configurableDomainItemHelperInterface: ConfigurableDomainItemHelperInterface,
    domainItemId: Long?,
    domainItemDialogDelegate: DomainItemDialogDelegate,
    creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    actionCommand: ExecuteDomainItemActionCommandInterface,
    attachmentRepositoryInterface: AttachmentRepositoryInterface,
    filterConfigHelper: FilterConfigHelperInterface,
    val platformMapUiState: DesktopMapUiState = DesktopMapUiState(),
    documentsFileDelegate: DocumentsFileDelegate,
    barcodeDelegate: BarcodeDelegate,
    fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    snackbarUtil: SnackbarUtil,
    analytics: AnalyticsInterface,
    connectivityUtil: ConnectivityUtil,
    mapEventFlow: MutableSharedFlow<MapEvent>,
    topAppBarStateHolder: TopAppBarStateHolder,
    searchManager: SearchManager
) : MapViewModel(
    mapRepository = mapRepository,
    locationManager = locationManager,
    domainItemRepository = domainItemRepository,
    domainItemDataHelper = domainItemDataHelper,
    createDomainItemHelper = createDomainItemHelper,
    globalDataRepository = globalDataRepository,
    workflowRepository = workflowRepositoryInterface,
    configurableDomainItemHelperInterface = configurableDomainItemHelperInterface,
    initialDomainItemId = domainItemId,
    creatableClassificationSheetDelegate = creatableClassificationSheetDelegate,
    dialogDelegate = domainItemDialogDelegate,
    actionCommand = actionCommand,
    filterConfigHelper = filterConfigHelper,
    documentsFileDelegate = documentsFileDelegate,
    barcodeDelegate = barcodeDelegate,
    attachmentRepositoryInterface = attachmentRepositoryInterface,
    fileDependenciesHelperInterface = fileDependenciesHelperInterface,
    snackbarUtil = snackbarUtil,
    analytics = analytics,
    connectivityUtil = connectivityUtil,
    mapHolderInterface = null,
    topAppBarStateHolder = topAppBarStateHolder,
    assetSearchManager = searchManager
) {

    // light blue, half transparent
    var lightblue = Color.color(0.0, 0.5333333333333333, 1.0, 0.4980392156862745)
    // Set to true only at the end of loadMapLayers, after the layer models exist. It is one input
    // of the combine in setupZoomToExtentForDomainItemMapMode, so zoom-to-extent logic sees loaded
    // == false until then.
    private val mapLayersLoaded = MutableStateFlow(false)

    // Dashed 8-pixel line drawn for child items' associated line assets. lightblue is read once,
    // when this property is initialised, so a later change to lightblue does not restyle this
    // symbol.
    private val CHILD_WORK_ORDER_LINE_SYMBOL = SimpleLineSymbol(
        SimpleLineSymbol.Style.DASH, lightblue, 8f
    )
    // Used for polygon and envelope assets in addChildDomainItemsToGraphicOverlay. It is built
    // from the same dash style, colour and width as the line symbol.
    private val CHILD_WORK_ORDER_POLYGON_SYMBOL = SimpleLineSymbol(
        SimpleLineSymbol.Style.DASH, lightblue, 8f
    )

    // Guards the bodies of addDomainItemsToGraphicsOverlay, addChildDomainItemsToGraphicOverlay
    // and addSavedQueryItemsToGraphicOverlay. A kotlinx Mutex is not reentrant, so none of these
    // locked bodies may call another of them, or it would suspend forever. For that reason
    // loadDomainItemLayers calls them one after another.
    val mutex = Mutex()

    // Envelope that loadDomainItemLayers uses for the initial viewpoint. It is replaced by the
    // child-item extent and then by the saved-query extent whenever either is non-null. Otherwise
    // it keeps the value from an earlier load.
    private var extent: DesktopMapGeometry? = null

    // Current compass listener. registerCompassEventListener replaces it on register and sets it
    // to null on unregister, which drops the reference held here.
    private var compassSensorEventListener: DesktopCompassEventListener? = null

    init {
        // Runs before the collectors below are launched, so the zoom combine is already collecting
        // when layers start loading.
        setupZoomToExtentForDomainItemMapMode()

        // change in map means load layers for overlays
        viewModelScope.launch {
            // A new BasemapCollector is built for each non-null emission, and null basemap models
            // are ignored. takeWhile on isActive ends the collection once this coroutine is no
            // longer active.
            uiState.value.basemapModelFlow
                .takeWhile { isActive }
                .collect { basemapModel -> basemapModel?.let { BasemapCollector(this@DesktopMapViewModel, this).emit(it) } }
        }

        // Check web map reload conditions
        viewModelScope.launch {
            // Each web map UI state delivered by the flow is handed to a fresh WebMapCollector
            // together with the map repository.
            uiState.value.selectedWebMapUiState.collect { webMapUiState ->
                WebMapCollector(mapRepository, this@DesktopMapViewModel).emit(webMapUiState)
            }
        }

        viewModelScope.launch {
            // The collector is invoked as a function and holds this coroutine for as long as it
            // runs.
            ConnectivityBaseMapsCollector(connectivityUtil, this@DesktopMapViewModel)()
        }

        // add all Ui Events to Map Presentation Event
        viewModelScope.launch {
            // A new MapEventCollector is created for each UI event. collect handles one value at a
            // time, so a slow event delays the next one.
            uiEventFlow.collect { uiEvent ->
                MapEventCollector(this@DesktopMapViewModel, mapRepository, fileDependenciesHelperInterface).emit(uiEvent)
            }
        }

        viewModelScope.launch {
            // Started in its own coroutine so that a suspending start does not hold up the other
            // collectors.
            locationManager.startTracking()
        }

        viewModelScope.launch {
            // Runs alongside startTracking above, and nothing here orders the two.
            ExtendedLocationsCollector(locationManager, this@DesktopMapViewModel).collectExtendedLocations()
        }

        viewModelScope.launch {
            // Copies every pan-to-location mode from the common state into
            // platformMapUiState.panToLocationMode.
            uiState.value.panToLocationMode.collect { mode -> platformMapUiState.panToLocationMode.value = mode }
        }

        viewModelScope.launch {
            uiState.value.highlightFeatureOnMap.collect { feature ->
                // Domain items and child domain items are highlighted by their id; other features
                // have no graphic of their own in these overlays.
                when (feature.featureType) {
                    // featureId is text, and toLongOrNull turns a non-numeric id into null. For
                    // example, "42" becomes 42L and "A-7" becomes null. Both branches always
                    // request a viewpoint move along with the highlight.
                    FeatureType.DOMAINITEM -> highlightDomainItem(feature.featureId.toLongOrNull(), true)
                    FeatureType.CHILDDOMAINITEM -> highlightChildDomainItem(feature.featureId.toLongOrNull(), true)
                    else -> info("$LOG_PREFIX: no graphic to highlight for ${feature.featureId}")
                }
            }
        }
    }

    companion object {
        /**
         * Prefix for the no-graphic log message written in init.
         */
        private const val LOG_PREFIX = "MapViewModel"
    }

    // Thin wrapper used by updateSavedQueryGraphics, which discards the returned extent.
    private suspend fun loadSavedQueryLayers(): MapGeometry? {
        return addSavedQueryItemsToGraphicOverlay()
    }


    private suspend fun addSavedQueryItemsToGraphicOverlay(): MapGeometry? {

        // The overlay is emptied before the lock is taken, and clearSavedQueryGraphics itself does
        // not lock.
        clearSavedQueryGraphics()

        return mutex.withLock {

            // When no map has been emitted yet, spatialRef is null. Every item is then skipped and
            // the method returns null.
            val spatialRef = (platformMapUiState.mapFlow.value)?.spatialReference
            var queryItemsExtent: Envelope? = null

            (uiState.value as CommonMapUiState).savedQueriesFeaturesFlow.value.forEach { item ->

                val geometry = item.mapGeometry

                // Items are only drawn when the map has a spatial reference to project into
                spatialRef?.let {
                    // Only desktop geometries that carry a native geometry are projected. A failed
                    // projection logs the error and skips just that item through return@forEach.
                    var projectedGeometry: Geometry? = (geometry as? DesktopMapGeometry)?.nativeGeometry?.let { naive ->
                        GeometryEngine.project(naive, spatialRef) ?: run {
                            errorLog("BaseMapActivity.addSavedQueryItemsToGraphicOverlay: Cannot project $geometry to spatial reference $spatialRef")
                            return@forEach
                        }
                    }

                    //Point query -> we have to add marker
                    mapRepository.mapHelperInterface.getCenterForGeometry(
                        MapGeometry.create(
                            projectedGeometry.convert(),
                            projectedGeometry?.spatialReference.convert()
                        )
                    )?.let {
                        // Whenever the helper yields a center, the projected shape is replaced by
                        // a point at that center in the same spatial reference. Lines and polygons
                        // therefore end up as marker graphics.
                        projectedGeometry = Point(it.x, it.y, projectedGeometry?.spatialReference)
                    }

                    projectedGeometry?.let { projectedGeometry ->
                        if (!projectedGeometry.isEmpty && projectedGeometry.extent.center.x != 0.0 && projectedGeometry.extent.center.y != 0.0) {

                            // Every item is drawn, but only a non-empty geometry whose center has
                            // neither x nor y exactly 0.0 extends queryItemsExtent. Example:
                            // centers (5,7) and (9,3) give an envelope spanning both, while a
                            // point at (0,4) is drawn but not counted.
                            queryItemsExtent = queryItemsExtent?.let {
                                // If combineExtents returns null, the accumulated envelope is
                                // replaced by this item's own extent.
                                GeometryEngine.combineExtents(it, projectedGeometry) ?: projectedGeometry.extent
                            } ?: run {
                                projectedGeometry.extent
                            }
                        }

                        var mutableMap = item.attributes?.let {
                            it
                        } ?: emptyMap()
                        // toMutableMap makes a new map, so adding __id below leaves the item's own
                        // attribute map unchanged.
                        val attributes = mutableMap.toMutableMap()
                        // __id is the same key the other overlays use to identify their graphics.
                        // featureId must read as a whole number, because toLong throws
                        // NumberFormatException otherwise and the exception leaves this method.
                        attributes["__id"] = item.featureId.toString().toLong()
                        val interActedGraphic = Graphic(projectedGeometry, attributes)
                        // The graphic carries no symbol of its own, so the overlay's renderer,
                        // built from the saved-query JSON, decides how it looks.
                        platformMapUiState.savedQueryGraphicsOverlay.value.graphics?.add(
                            interActedGraphic
                        )
                    }
                }
            }

            queryItemsExtent?.let {
                info("Calculated queryItemsExtent: $it")
                // The accumulated envelope is returned as a MapGeometry, and loadDomainItemLayers
                // may use it as the initial viewpoint extent.
                return@withLock MapGeometry.create(it.convert(), it.spatialReference.convert())
            }

            // No item counted toward the extent, so callers keep whatever extent they had before.
            return@withLock null

        }
    }

    // Builds an empty overlay whose renderer comes from the associated-asset renderer JSON, passed
    // both as the primary and as the fallback JSON. The cast requires mapHelperInterface to be a
    // DesktopMapHelper.
    private fun makeChildDomainItemGraphicsOverlay(): GraphicsOverlay {

        val graphicsOverlay = GraphicsOverlay()
        val assetName =
            mapRepository.associatedAssetRendererJson
        graphicsOverlay.renderer = (mapRepository.mapHelperInterface as DesktopMapHelper).getRendererFromJson(
            assetName,
            assetName
        )

        return graphicsOverlay
    }

    // Same construction as makeChildDomainItemGraphicsOverlay, using the saved-query renderer
    // JSON.
    private fun makeSavedQueryGraphicsOverlay(): GraphicsOverlay {
        val graphicsOverlay = GraphicsOverlay()
        val assetName =
            mapRepository.savedQueryRendererJson
        graphicsOverlay.renderer = (mapRepository.mapHelperInterface as DesktopMapHelper).getRendererFromJson(
            assetName,
            assetName
        )

        return graphicsOverlay
    }

    // Builds one UniqueValueRenderer entry: a value list holding only value, mapped to a picture
    // marker loaded from resID and shifted by offsetY.
    fun createSymbol(
        value: String,
        resID: String,
        offsetY: Float = 0f
    ): UniqueValueRenderer.UniqueValue {
        val symbol = createMarker(resID, offsetY)
        val symbolOne =
            UniqueValueRenderer.UniqueValue()
        symbolOne.values.add(value)
        symbolOne.symbol = symbol
        return symbolOne
    }

    private fun createMarker(resourceId: String, offsetY: Float = 0f): PictureMarkerSymbol {

        // The resource is resolved through the system class loader using File(resourceId).path.
        // getSystemResourceAsStream gives null when no resource is found there.
        val imgPath = ClassLoader.getSystemResourceAsStream(File(resourceId).path)

        // use closes the stream once the JavaFX Image has been read. The symbol is then sized to
        // 72 wide by 90 high, with the given vertical offset.
        val symbol = PictureMarkerSymbol(imgPath.use { javafx.scene.image.Image(it) })
        symbol.height = 90f
        symbol.width = 72f
        symbol.offsetY = offsetY

        return symbol
    }

    // Merges envelopes into one EditorEnvelope: the envelope of every child graphic when
    // includeChildren is set, and the parent item's projected envelope when includeParent is set.
    // tempEnvelope is reused for every query and merged straight after, so at any time it holds
    // only the latest shape.
    override fun createEnvelopeForParentAndChildDomainItems(
        includeParent: Boolean,
        includeChildren: Boolean
    ): MapGeometry? {
        val combinedEnvelope = com.esri.core.geometry.Envelope()
        val tempEnvelope = com.esri.core.geometry.Envelope()

        val spatialRef = (platformMapUiState.mapFlow.value)?.spatialReference

        if (includeChildren) {

            //add child envelope
            platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { it ->
                it.geometry.convert()?.queryEnvelope(tempEnvelope)
                // If convert() yields null, queryEnvelope is not called and the previous
                // tempEnvelope is merged again, which leaves the union unchanged.
                combinedEnvelope.merge(tempEnvelope)
            }

        }

        if (includeParent) {
            //add parent envelope
            val parentDomainItem =
                (uiState.value as CommonMapUiState).filteredDomainItemList.value?.let { domainItemList ->
                    domainItemList.firstOrNull { it.id == domainItemId }?.domainItem
                }
            // The parent is looked up by domainItemId among the filtered domain items only, so a
            // parent that is not in that list contributes nothing.
            parentDomainItem?.let { domainItem ->
                domainItem.geometry?.let { geometry ->
                    mapRepository.mapHelperInterface.project(
                        MapGeometry.parseJsonGeometry(geometry),
                        spatialRef.convert()
                    )
                        ?.geometry?.queryEnvelope(tempEnvelope)
                    // When projection yields null, the envelope query is skipped, and merging the
                    // previous tempEnvelope again does not change the union.
                    combinedEnvelope.merge(tempEnvelope)
                }
            }
        }

        // If neither flag is set, or no geometry was found, the envelope stays empty and is still
        // passed to MapGeometry.create.
        val iGeometry: com.welvavex.data.repository.map.MapGeometry? =
            MapGeometry.create(combinedEnvelope, spatialRef.convert())

        info("createEnvelopeForParentAndChildDomainItems: parent: $includeParent children: $includeChildren ${iGeometry?.formatJsonGeometry()}")
        return iGeometry
    }

    // Swaps the basemap only when a map exists, and runs postSetBaseMap only in that case, after
    // the assignment.
    internal suspend fun changeBasemap(basemap: Basemap, postSetBaseMap: suspend () -> Unit) {
        if (hasMap()) {
            (platformMapUiState.mapFlow.value)?.basemap = basemap
            postSetBaseMap()
        }
    }

    private fun hasMap(): Boolean {
        return platformMapUiState.mapFlow.value != null
    }

    // Chooses the URL and the login flag. With no portal URL and an empty map auth base URL, there
    // is no portal. Without a portal URL, the base URL is used with login. Example: portalUrl null
    // and a non-empty base URL give Portal(baseUrl, true).
    fun getPortal(portalUrl: String?): Portal? {
        // A given portal URL only requires login when an access token is stored
        val updatedPortalUrl: String?
        val loginRequired: Boolean
        // Credentials are read before the URL checks, so they are fetched even when null is
        // returned.
        val token = mapRepository.getCredentials().tokenStoreForMap()
        val mapAuthBaseUrl = mapAuthConfig.getMapAuthBaseUrl()
        if (portalUrl.isNullOrEmpty() && mapAuthBaseUrl.isEmpty()) {
            return null
        } else if (!portalUrl.isNullOrEmpty()) {
            if (token?.accessToken.isNullOrEmpty()) {
                updatedPortalUrl = portalUrl
                loginRequired = false
            } else {
                updatedPortalUrl = portalUrl
                loginRequired = true
            }
        } else {
            updatedPortalUrl = mapAuthBaseUrl
            loginRequired = true
        }
        return Portal(updatedPortalUrl, loginRequired)
    }


    // stateIn with SharingStarted.Eagerly starts collecting the combined flow at once in
    // viewModelScope. The resulting StateFlow is not kept, so the combine only serves to run
    // zoomToExtentDomainItemCollector whenever the loaded flag or the filtered list changes.
    // combine waits until both flows have produced a value before its first call.
    private fun setupZoomToExtentForDomainItemMapMode() {
        combine(
            mapLayersLoaded,
            uiState.value.filteredDomainItemList,
        ) { loaded, domainItems -> zoomToExtentDomainItemCollector(loaded, domainItems) }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

        // collectLatest cancels a zoomToExtentBaseMapSelector call that is still running when a
        // newer base map selection arrives.
        viewModelScope.launch {
            selectedBaseMap.collectLatest { zoomToExtentBaseMapSelector(it) }
        }
    }

    // A listener is created only when register is true and the map is in ADVANCE_LOCATE_MODE.
    // Every other combination, including register in another mode, takes the unregister branch.
    // Compass readings are emitted into _updateCompassFlow from newly launched coroutines, so the
    // callback itself does not suspend.
    override suspend fun registerCompassEventListener(register: Boolean) {
        if (register && uiState.value.mapMode.value == MapMode.ADVANCE_LOCATE_MODE) {
            getLocation(uiState.value.destinationLocation)?.let {
                compassSensorEventListener = DesktopCompassEventListener(
                    viewModelScope,
                    locationManager,
                    it,
                ) { compassInfo -> viewModelScope.launch { _updateCompassFlow.emit(compassInfo) } }
            } ?: run {
                // A destination that is missing or cannot be projected results in a warning
                // snackbar instead of a listener.
                _snackBarState.update {
                    SnackbarState(
                        message = SharedRes.strings.missing_destination_geometry,
                        type = SnackbarType.WARNING,
                    )
                }
            }
        } else {
            info("UnRegistering compass listener")
            compassSensorEventListener = null
        }
    }

    // Projects the geometry into INTERNAL_SPATIAL_REFERENCE and builds a Location from its centre,
    // passing y before x. A null input or a failed projection gives null.
    private fun getLocation(mapGeometry: MapGeometry?): Location? {
        mapGeometry ?: return null
        val projectedGeometry = mapRepository.mapHelperInterface
            .project(mapGeometry, com.esri.core.geometry.SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id))
            ?: return null
        return Location(
            projectedGeometry.centre.y,
            projectedGeometry.centre.x
        )
    }

    // Packages are ranked by modification time, so the newest download wins; a package for the
    // portal breaks ties by name.
    private fun portalMatchComparator(): Comparator<File> = compareBy<File>({ it.lastModified() }, { it.name })
    // Without a portal id, only modification time decides. Kotlin's sortedWith is stable, so files
    // with equal times keep their listing order and the later-listed one wins.
    private fun defaultMmpkComparator(): Comparator<File> = compareBy { it.lastModified() }

    // Stores the viewpoint; resetLastSavedPoint sets it back to null.
    fun saveLastViewPoint(extent: MapGeometry) {
        platformMapUiState.lastSavedViewPoint = extent
    }


    override fun resetLastSavedPoint() {
        platformMapUiState.lastSavedViewPoint = null
    }


    // Loads the last visible .mmpk package in the offline maps directory, restricted to the portal if one is given
    override suspend fun loadOfflineWebMap(webMapId: String?, portalId: String?): Result<Unit> = runCatching {
        // A null webMapId becomes an empty string before the directory path is built.
        val offlineMapsDirectoryPath = DownloadOfflineMapTask.getOfflineMapsDirectoryPath(webMapId.orEmpty())
        // A missing directory leaves mmpkFile null, which ends in a successful Result with no map
        // emitted.
        val directory = File(offlineMapsDirectoryPath).takeIf { it.exists() }
        val mmpkFile = directory?.listFiles()
            ?.filter {
                // Only visible .mmpk files qualify. When a portal id is given, the file name must
                // also contain it.
                it.extension == "mmpk" &&
                    !it.isHidden &&
                    (portalId == null || it.name.contains(portalId))
            }
            ?.run {
                // Both comparators sort in ascending order and lastOrNull takes the end. Example:
                // a.mmpk modified at 100 and b.mmpk at 200 sort to [a, b], so b is loaded. With a
                // portal id and equal times, the name that sorts last wins.
                if (portalId != null) sortedWith(portalMatchComparator()) else sortedWith(defaultMmpkComparator())
            }
            ?.lastOrNull()

        // The Result is a success here, and only the log records that no package was found.
        if (mmpkFile == null) {
            info("MapViewModel", "Offline map does not exists at path: $offlineMapsDirectoryPath")
            return@runCatching
        }

        val mmp = MobileMapPackage(mmpkFile.absolutePath)
        // Load failures are only logged here; loadStatus below decides between emitting the map
        // and a failed Result.
        try {
            // MobileMapPackage.load is called on the current coroutine's thread.
            mmp.load()
        } catch (ex: Exception) {
            errorLog("Error loading map package ${mmpkFile.absolutePath}", ex)
        }
        // Emits the package's first map, or an empty ArcGISMap when the package holds none. The
        // exception thrown otherwise is turned into Result.failure by runCatching.
        if (mmp.loadStatus == LoadStatus.LOADED) {
            val map = mmp.maps.firstOrNull() ?: ArcGISMap()
            platformMapUiState.mapFlow.emit(map)
            info("MapViewModel", "Loaded offline map. Map saved at: ${mmpkFile.absolutePath}")
        } else {
            throw IllegalStateException("Error loading map package: ${mmp.loadError}", mmp.loadError)
        }
    }

    // The order matters. loadBaseMaps only launches a collector and returns. loadDomainItemLayers
    // suspends until the overlays and extents are built. setMapLayers then sees those overlays,
    // the loaded flag releases the zoom combine, and the legend is fetched last in its own
    // coroutine.
    suspend fun loadMapLayers() {
        loadBaseMaps()
        loadDomainItemLayers()
        setMapLayers()
        mapLayersLoaded.emit(true)
        getMapLegend()
    }

    private fun loadBaseMaps() {
        viewModelScope.launch {
            try {
                // collectLatest restarts the display-item update for every new base map list and
                // cancels one still running. A null list is treated as empty.
                platformMapUiState.baseMaps.collectLatest { baseMaps ->
                    updateBaseMapDisplayItems(baseMaps.orEmpty())
                    loadDefaultBaseMap()
                }
            } catch (e: Exception) {
                // Cancellation is rethrown, so the launched coroutine ends normally when it is
                // cancelled. Only other failures are logged.
                if (e is CancellationException) {
                    throw e
                }
                errorLog("Setting Basemap List failed with exception", e)
            }
        }
    }

    // Does nothing when no default base map is set or no map exists yet.
    internal fun loadDefaultBaseMap() {
        if (platformMapUiState.defaultBaseMap.value != null) {
            val defaultMap = platformMapUiState.mapFlow.value
            defaultMap?.basemap = platformMapUiState.defaultBaseMap.value
        }
    }

    // The output always starts with the Default entry, followed by one entry per basemap in input
    // order, with thumbnails loaded one at a time. Example: three basemaps give four items. When
    // updateAllBasemaps is set, the emitted list is also stored as portalAndDefaultBaseMaps.
    internal suspend fun updateBaseMapDisplayItems(baseMaps: List<Basemap>, updateAllBasemaps: Boolean = false) {

        val baseMapsDisplayItems = baseMaps.map { basemap ->
            val item: Item? = basemap.item
            val byteArray = item?.getByteArrayFromLoadableImage()
            BaseMapDisplayItem(title = basemap.item?.title,
                image = byteArray?.toImageBitmap(),
                id = basemap.item?.itemId)
        }
        val defaultDisplayItem = BaseMapDisplayItem(title = "Default",
            image = null,
            id = BaseMapDisplayItem.DEFAULT_MAP_ID)

        val displayItems = listOf(defaultDisplayItem) + baseMapsDisplayItems
        _baseMapDisplayItemsFlow.emit(displayItems)
        if (updateAllBasemaps) {
            val uiState = (uiState.value as CommonMapUiState)
            uiState.portalAndDefaultBaseMaps = _baseMapDisplayItemsFlow.value
        }
    }

    // Does the thumbnail work on Dispatchers.IO. When thumbnail is null, the last expression
    // yields null and the display item gets no image.
    private suspend fun Item.getByteArrayFromLoadableImage(): ByteArray? {
        return withContext(Dispatchers.IO) {
            load(thumbnail)
            thumbnail?.getByteArray()
        }
    }

    // Builds all overlay state in a fixed order. Domain item overlays are filled before they are
    // published. The child and saved-query overlays are replaced by fresh ones before being
    // filled. Only after that is the initial viewpoint chosen.
    private suspend fun loadDomainItemLayers() {
        val displayItems = mapRepository.getGraphicOverlayDisplayItems()
        info("Domain items: ${displayItems.size}")

        // The result holds at most one overlay per map layer, keyed by MapLayerDomainModel.
        val domainItemGraphicOverlays = makeDomainItemGraphicsOverlays(displayItems)
        info("Domain items graphics: ${domainItemGraphicOverlays?.size}")
        // Uses whatever map mapFlow holds. If none has been emitted, the domain item loop skips
        // every item.
        addDomainItemsToGraphicsOverlay(platformMapUiState.mapFlow.value, domainItemGraphicOverlays)

        // Replaced before addChildDomainItemsToGraphicOverlay runs, because that method writes
        // into whichever overlay this flow holds.
        platformMapUiState.childDomainItemGraphicsOverlay.value = makeChildDomainItemGraphicsOverlay()

        // add the graphics overlay to the map state.
        platformMapUiState.domainItemGraphicalOverlayFlow.emit(domainItemGraphicOverlays)

        platformMapUiState.savedQueryGraphicsOverlay.value = makeSavedQueryGraphicsOverlay()

        // The casts require both builders to return a DesktopMapGeometry or null. When both
        // extents exist, the saved-query extent is applied last and wins.
        val childItemsExtent = addChildDomainItemsToGraphicOverlay() as DesktopMapGeometry?
        if (childItemsExtent != null) {
            // update the custom extent with child item
            extent = childItemsExtent
        }
        val savedQueryItemsExtent = addSavedQueryItemsToGraphicOverlay() as DesktopMapGeometry?
        if (savedQueryItemsExtent != null) {
            // update the custom extent with saved query items
            extent = savedQueryItemsExtent
        }

        // Passes the field, so an extent from an earlier load is reused when this load found none.
        setInitialMapExtentAndHighlight(extent)
    }

    // Chooses the initial viewpoint by map mode and emits it on updateMapViewPointFlow. The
    // parameter is used only by VIEW_ASSETS_MODE, ADD_CHILD_MAP_MODE and
    // VIEW_ASSOCIATED_ASSETS_MODE; in those modes a null extent emits nothing. The fallback branch
    // uses domainItemsExtent as set by addDomainItemsToGraphicsOverlay.
    suspend fun setInitialMapExtentAndHighlight(
        childDomainItemsExtent: DesktopMapGeometry?
    ) {
        // Only the fallback branch with no domain item extent sets this to false. That keeps
        // firstLoadSetInitialExtent true, so a later call such as updateDomainItemsInMap can still
        // zoom once items exist.
        var resetFirstLoad = true
        when(uiState.value.mapMode.value){
            MapMode.VIEW_ASSETS_MODE, MapMode.ADD_CHILD_MAP_MODE -> {
                firstLoadSetInitialExtent = false
                childDomainItemsExtent?.let {
                    platformMapUiState.updateMapViewPointFlow.emit(
                        MapViewPoint(
                            geometry = it,
                            shouldAddPadding = true,
                            selectedDomainItemId = (uiState.value as CommonMapUiState).selectedChildDomainItemId
                        )
                    )
                }
            }
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                firstLoadSetInitialExtent = false
                // applySafeMaxScale is set when all child groups together hold at most one item.
                // Example: groups with one item and zero items give size 1, so it is true; two
                // items give false.
                val childItems = (uiState.value as CommonMapUiState)
                    .childDomainItems.value
                    ?.values
                    ?.flatten()
                    ?: emptyList()
                // localise and apply max scale on single asset
                childDomainItemsExtent?.let {
                    platformMapUiState.updateMapViewPointFlow.emit(
                        MapViewPoint(
                            geometry = it,
                            selectedDomainItemId = null,
                            shouldAddPadding = true,
                            applySafeMaxScale = childItems.size <= 1
                        )
                    )
                }
            }
            MapMode.DRAW_MODE -> {
                firstLoadSetInitialExtent = false
                val geometry = (uiState.value as CommonMapUiState).originalMetaData?.toMapGeometry() as? DesktopMapGeometry
            }
            MapMode.ADVANCE_LOCATE_MODE -> {
                firstLoadSetInitialExtent = false
                // No geometry is sent. The request carries only domainItemId and no padding.
                platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        geometry = null,
                        selectedDomainItemId = domainItemId,
                        shouldAddPadding = false
                    )
                )
            }
            MapMode.GIS_FEATURE_MAP_MODE -> {
                firstLoadSetInitialExtent = false
                // Nothing is emitted when the GIS asset has no geometry or its JSON does not
                // parse. The feature id is sent as a Long, or as null when it is not numeric.
                uiState.value.gisAssetModel?.geometry?.let{gisFeatureGeometry->
                    MapGeometry.parseJsonGeometry(gisFeatureGeometry)?.let{point ->
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                geometry = point,
                                selectedDomainItemId = uiState.value.gisAssetModel?.featureId?.toLongOrNull(),
                                shouldAddPadding = false
                            )
                        )
                    }
                }
            }
            else -> {
                // Only the first load zooms to all domain items. Once the flag is cleared, later
                // calls in these modes emit nothing.
                if(firstLoadSetInitialExtent){
                    // keep the first-load flag until an extent is available
                    if (domainItemsExtent == null)
                        resetFirstLoad = false
                    else
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                geometry = domainItemsExtent,
                                shouldAddPadding = true,
                                selectedDomainItemId = null
                            )
                        )
                }
            }
        }
        if (resetFirstLoad)
            firstLoadSetInitialExtent = false
    }

    // First deselects every graphic in every domain item overlay. Then, in each overlay, it
    // selects the first graphic whose __id equals featureItemId. Each overlay with a matching
    // graphic that has a geometry launches its own viewpoint emission when updateViewPoint is
    // true.
    @Deprecated("Use selectGraphicInGraphicOverlay instead")
    override fun highlightDomainItem(featureItemId: Long?, updateViewPoint: Boolean) {
        (platformMapUiState.domainItemGraphicalOverlayFlow.value)?.forEach { (_, graphicsOverlay) ->
            graphicsOverlay.graphics.forEach { it.select(false) }
            graphicsOverlay.graphics
                .firstOrNull {
                    // == calls equals on the stored attribute value, so a match needs a stored
                    // value equal to the Long featureItemId; an Int with the same number does not
                    // match.
                    it.attributes["__id"] == featureItemId
                }
                ?.let {
                    it.select(true)
                    if (it.geometry != null && updateViewPoint) {
                        viewModelScope.launch {
                            platformMapUiState.updateMapViewPointFlow.emit(
                                MapViewPoint(
                                    geometry = MapGeometry.create(EsriWktUtils.convert(it.geometry), EsriWktUtils.convert(it.geometry.spatialReference)),
                                    selectedDomainItemId = null,
                                    shouldAddPadding = false
                                )
                            )
                        }

                    }

                }
        }
    }

    // Draws the given geometry alone in the selection overlay and moves the viewpoint to it with
    // padding. Only a DesktopMapGeometry with a native geometry has any effect. The overlay is
    // cleared first, so each highlight replaces the previous one.
    fun highlightGISFeature(gisFeatureId: Long? = null, mapGeometry: MapGeometry?) {
        (mapGeometry as? DesktopMapGeometry)?.nativeGeometry?.let { nativeGeometry ->
            (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.clear()
            // Points and multipoints get a transparent circle with a green outline, polygons a
            // translucent fill, and polylines a dashed line. Any other geometry type adds no
            // graphic, but the viewpoint still moves.
            when(nativeGeometry){
                is Point, is Multipoint -> {
                    val markerSymbol = SimpleMarkerSymbol(
                        SimpleMarkerSymbol.Style.CIRCLE,
                        Color.TRANSPARENT,
                        15f
                    ).apply {
                        outline = SimpleLineSymbol(
                            SimpleLineSymbol.Style.SOLID,
                            Color.GREEN,
                            3f
                        )
                    }
                    (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                        Graphic(
                            nativeGeometry,
                            mapOf<String, Any>(),
                            markerSymbol
                        )
                    )
                }
                is Polygon -> {
                    val trasparentPolygonFillSymbol = SimpleFillSymbol(
                        SimpleFillSymbol.Style.SOLID,
                        Color.color(0.75,0.9,1.0,0.5),
                        SimpleLineSymbol()
                    )
                    (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                        Graphic(
                            nativeGeometry,
                            mapOf<String, Any>(),
                            trasparentPolygonFillSymbol
                        )
                    )
                }
                is Polyline -> {
                    val polylineSymbol = SimpleLineSymbol(
                        SimpleLineSymbol.Style.DASH,
                        Color.color(0.0,0.98,1.0,0.5),
                        8f
                    )
                    (platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                        Graphic(
                            nativeGeometry,
                            mapOf<String, Any>(),
                            polylineSymbol
                        )
                    )
                }
            }
            // The feature id is passed as the selected id only in GIS filter mode; in every other
            // mode the viewpoint carries none.
            val highlightedDomainItemId = if(isGisFilterMapMode()) gisFeatureId else null
            viewModelScope.launch {
                platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        geometry = mapGeometry,
                        selectedDomainItemId = highlightedDomainItemId,
                        shouldAddPadding = true
                    )
                )
            }

        }

    }
    /**
     * Deselects every child domain item graphic, selects the one whose id matches [featureItemId] and,
     * if requested, moves the map viewpoint to it.
     */
    @Deprecated("Use selectGraphicInGraphicOverlay instead")
    override fun highlightChildDomainItem(featureItemId: Long?, updateViewPoint: Boolean) {
        val graphicsOverlay = platformMapUiState.childDomainItemGraphicsOverlay.value
        // Every graphic in the child overlay is deselected first, so at most one child graphic is
        // selected afterwards.
        graphicsOverlay.graphics.forEach {
            it.select(false)
        }

        val selectedChildDomainItem =
            graphicsOverlay.graphics.firstOrNull {
                it.attributes["__id"] == featureItemId
            }

        selectedChildDomainItem?.let {
            it.select(true)
            // The viewpoint moves only when the matching graphic has a geometry and
            // updateViewPoint is true. The emission is launched, so this non-suspending method
            // returns at once.
            selectedChildDomainItem.geometry?.let { geometry ->
                if (updateViewPoint) {
                    viewModelScope.launch {
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                MapGeometry.create(
                                    EsriWktUtils.convert(geometry),
                                    EsriWktUtils.convert(geometry.spatialReference)
                                ),
                                null,
                                false
                            )
                        )
                    }
                }
            }
        }
    }

    // Reads the mode from the common state at call time. isLayerVisible, isLayerSearchable and
    // highlightGISFeature branch on it.
    override fun isGisFilterMapMode(): Boolean {
        return (uiState.value as CommonMapUiState).mapMode.value == MapMode.GIS_FILTER_MAP_MODE
    }

    // Builds one overlay per distinct map layer among the display items. The first item for a
    // layer decides that layer's renderer, and later items for the same layer are skipped. A
    // missing renderer is logged, but the overlay is still created with a null renderer. For an
    // item without a map layer, an overlay is built but not stored.
    private fun makeDomainItemGraphicsOverlays(displayItems: List<GraphicOverlayDisplayItem>): MutableMap<MapLayerDomainModel, GraphicsOverlay> {
        val graphicsOverlaysMapLayerMap: MutableMap<MapLayerDomainModel, GraphicsOverlay> = mutableMapOf()
        for (workOrder in displayItems) {
            if (graphicsOverlaysMapLayerMap.containsKey(workOrder.mapLayerSelectionDomainModel?.maplayer)) {
                continue
            }
            val fallbackJson = workOrder.fallBackRendererJson
            val renderer = (
                mapRepository.mapHelperInterface as DesktopMapHelper
            ).getRendererFromJson(workOrder.rendererJson, fallbackJson)
            if (renderer == null) {
                errorLog("No renderer found for work order layerUrl ${workOrder.layerUrl}")
            }
            val graphicsOverlay = GraphicsOverlay()
            graphicsOverlay.renderer = renderer
            workOrder.mapLayerSelectionDomainModel?.let { mapLayerSelectionDomainModel ->
                mapLayerSelectionDomainModel.maplayer?.let { mapLayerDomainModel ->
                    graphicsOverlaysMapLayerMap[mapLayerDomainModel] = graphicsOverlay
                }
            }
        }
        return graphicsOverlaysMapLayerMap
    }

    // Clears every domain item overlay, redraws the filtered items into the same overlays, and
    // reruns the viewpoint choice without a child extent. The modes that need that extent
    // therefore emit nothing.
    override suspend fun updateDomainItemsInMap() {
        platformMapUiState.domainItemGraphicalOverlayFlow.value?.values?.forEach {
            it.graphics.clear()
        }
        addDomainItemsToGraphicsOverlay(
            platformMapUiState.mapFlow.value as ArcGISMap?,
            platformMapUiState.domainItemGraphicalOverlayFlow.value
        )
        setInitialMapExtentAndHighlight(null)
    }

    // Draws every filtered domain item into its map layer's overlay and stores the combined extent
    // in domainItemsExtent, all under mutex. Items without featureInfo, without a geometry, or
    // whose projection fails are skipped. Items whose layer has no overlay are projected but not
    // added.
    private suspend fun MapViewModel.addDomainItemsToGraphicsOverlay(
        map: ArcGISMap?,
        graphicsOverlayMap: Map<MapLayerDomainModel, GraphicsOverlay>?
    ): Unit = mutex.withLock {
        var domainsItemExtent: Envelope? = null
        (uiState.value as CommonMapUiState).filteredDomainItemList.value?.let { domainItems ->

            // An unloaded map has no spatial reference yet and nothing draws the items again once it has one:
            // the map is loaded first.
            val mapSpatialReference = map?.load()?.spatialReference

            domainItems.forEach { domainItem ->
                val domainItemFeatureInfo = domainItem.featureInfo ?: return@forEach
                val graphicOverlay =
                    graphicsOverlayMap?.get(domainItemFeatureInfo.mapLayerSelection?.maplayer)

                val domainItemMapGeometry = MapGeometry.parseJsonGeometry(domainItem.geometry)
                // Without a map spatial reference (a map that failed to load) no item can be
                // projected, so every item is skipped.
                val targetSpatialReference = mapSpatialReference ?: return@forEach
                val domainNativeGeometry =
                    (domainItemMapGeometry as? DesktopMapGeometry)?.nativeGeometry
                val domainItemGeometry = if (domainNativeGeometry != null) {
                    GeometryEngine.project(
                        domainNativeGeometry, targetSpatialReference
                    ) as? Geometry ?: run {
                        errorLog(
                            "BaseMapActivity.addDomainItemsToGraphicsOverlay: " + "Cannot project $domainItemMapGeometry to spatial reference $targetSpatialReference"
                        )
                        return@forEach
                    }
                } else {
                    null
                }

                // Attributes are fetched only while viewModelScope is active; after it is
                // cancelled, graphics get empty attributes. Entries with empty keys are dropped.
                val domainItemAttributes: Map<String, Any?> = if (viewModelScope.isActive) {
                    mapRepository.getDomainItemAttributes(domainItem)
                        .filter { it.key.isNotEmpty() }
                } else {
                    emptyMap()
                }

                // We don't create geometry for a tag/pin
                val specifiedGeometry = domainItemGeometry ?: return@forEach
                // Follows the same rule as the saved-query extent: a geometry that is empty, or
                // whose center has x or y exactly 0.0, is still drawn but not counted.
                if (!(specifiedGeometry.isEmpty || specifiedGeometry.extent.center.x == 0.0 || specifiedGeometry.extent.center.y == 0.0)) {

                    // Example: extents spanning x 0..10, y 0..10 and x 20..30, y 5..15 combine to
                    // x 0..30, y 0..15.
                    domainsItemExtent = domainsItemExtent?.let {
                        GeometryEngine.combineExtents(it, specifiedGeometry)
                    } ?: specifiedGeometry.extent
                }

                val domainItemGraphic = Graphic(specifiedGeometry, domainItemAttributes)
                graphicOverlay?.graphics?.add(domainItemGraphic)
            }
            // domainItemsExtent is written only when at least one item counted. Otherwise it keeps
            // its previous value.
            domainsItemExtent?.let { envelope ->
                info("Calculated domain items extent: $envelope")
                domainItemsExtent = MapGeometry.create(
                    EsriWktUtils.convert(envelope),
                    EsriWktUtils.convert(envelope.spatialReference)
                )
            }
        }
    }

    // Rebuilds the child overlay while keeping the user's selection. Selected graphics are matched
    // by __id, and this step overrides the selection that addChildDomainItemsToGraphicOverlay sets
    // from selectedChildDomainItemId.
    override suspend fun updateChildDomainItemGraphics() {
        // Keep whatever graphics are currently selected before we flush and rebuild the graphics overlay
        val currentSelectedGraphics = platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.filter { it.isSelected }
        // The clear happens outside mutex; the rebuild on the next line takes the lock itself.
        platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.clear()
        
        addChildDomainItemsToGraphicOverlay()
        
        // Re-apply selections
        platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { graphic ->
            val shouldBeSelected = currentSelectedGraphics.any { it.attributes["__id"] == graphic.attributes["__id"] }
            // Example: graphics with __id 3 and 7 are rebuilt, and only 7 was selected before, so
            // only the new graphic with __id 7 ends up selected.
            graphic.select(shouldBeSelected)
        }
    }

    // Does not take mutex.
    override fun clearSavedQueryGraphics() {
        platformMapUiState.savedQueryGraphicsOverlay.value.graphics.clear()
    }

    override suspend fun updateSavedQueryGraphics() {
        loadSavedQueryLayers()
    }

    // Resolves visibility in priority order. In GIS filter mode: the layer's own filter entry,
    // then hidden for graphic layers, then the match against the selected query, then the
    // repository default. Outside that mode: a current-classification layer with no entry is
    // shown, and everything else goes to the repository.
    private fun isLayerVisible(
        key: String, defaultVisible: Boolean, isGraphicLayer: Boolean = false
    ): Boolean {
        val mapLayers = (uiState.value as CommonMapUiState).mapLayers.value
        val mapLayer = mapLayers?.get(key)
        val isCurrentClassificationLayer = mapRepository.isMapLayerForCurrentClassification(key)
        return if (isGisFilterMapMode()) {
            val filterLayer = (uiState.value as CommonMapUiState).gisFilterMapLayers.value?.get(key)
            // A layer with its own GIS filter entry keeps that visibility.
            if (filterLayer != null) {
                filterLayer.isVisible
            } else if (isGraphicLayer) {
                false
            } else {
                // With a GIS filter selected, only layers matching the selected query are shown.
                if (mapRepository.isGisFilterSelected()) {
                    mapRepository.isMatchingLayerForSelectedQuery(key)
                } else {
                    // No GIS filter selected: use the standard visibility logic.
                    mapRepository.isLayerVisible(key, defaultVisible, isGraphicLayer = false)
                }
            }
        } else if (isCurrentClassificationLayer && mapLayer == null) {
            true
        } else if (mapLayer == null && isGraphicLayer) {
            // A graphic layer with no entry yet is hidden unless the user's stored choice shows it.
            mapRepository.isLayerVisible(key, false, isGraphicLayer)
        } else {
            mapRepository.isLayerVisible(key, defaultVisible, isGraphicLayer)
        }
    }
    // Works like isLayerVisible but for searchability. Example outside GIS filter mode: a
    // current-classification layer with no entry in mapLayers is searchable even when
    // defaultSearchable is false, and once it has an entry the repository decides.
    private fun isLayerSearchable(key: String, defaultSearchable: Boolean, isGraphicLayer: Boolean = false): Boolean {
        val checkedLayer = uiState.value.mapLayers.value?.get(key)
        val isLayerForCurrentClassification = mapRepository.isMapLayerForCurrentClassification(key)
        return if (isGisFilterMapMode()) {
            uiState.value.gisFilterMapLayers.value?.get(key)?.isSearchable
                ?: if (isGraphicLayer) {
                    // New graphic layers loaded into gisFilterMapView won't exist in the gisFilterMapMode, so show them as not searchable
                    false
                } else {
                    if (mapRepository.isGisFilterSelected) {
                        // If looking for new item use specific layer it is queried when filter is applied
                        mapRepository.isMatchingLayerForSelectedQuery(key)
                    } else {
                        mapRepository.isLayerSearchable(key, defaultSearchable, false)
                    }
                }
        } else {
            if (isLayerForCurrentClassification && checkedLayer == null) {
                true
            } else if (checkedLayer == null && isGraphicLayer) {
                // A graphic layer with no entry yet is not searchable unless the user's stored choice makes it so.
                mapRepository.isLayerSearchable(key, false, isGraphicLayer)
            } else {
                mapRepository.isLayerSearchable(key, defaultSearchable, isGraphicLayer)
            }
        }
    }

    // Rebuilds the layer models from scratch. Operational layers come first, in map order with
    // group layers flattened, followed by one entry per domain item overlay, all on one order
    // counter. Example: two feature layers and a group of three get orders 0 to 4, and the first
    // overlay gets 5.
    override fun setMapLayers() {
        var itemIndex = 0
        val mapLayers = mutableMapOf<String, MapLayerSelectionModel>()
        platformMapUiState.mapFlow.value?.operationalLayers?.let { layers ->
            itemIndex = addMapLayers(mapLayers, itemIndex, layers)
        }
        // Passing true as defaultVisible only matters once an entry exists. An overlay with no
        // entry falls back to the hidden graphic-layer default, unless it belongs to the current
        // classification.
        platformMapUiState.domainItemGraphicalOverlayFlow.value?.forEach { layerMap ->
            val isLayerVisible = isLayerVisible(layerMap.key.id, true, true)
            // The display name is the non-empty entityType, then gisLayerName, then the empty
            // string, and it is used as both name and description.
            val defaultName = layerMap.key.entityType?.takeIf { it.isNotEmpty() } ?: layerMap.key.gisLayerName ?: ""
            val newMapModel = MapLayerSelectionModel(
                defaultName,
                defaultName,
                layerMap.key.id,
                isLayerVisible,
                isLayerSearchable(layerMap.key.id, true, true),
                true,
                itemIndex++
            )
            // Preferences are saved only while mapLayers is still null, that is on the first
            // build. Later rebuilds leave stored choices alone.
            if (uiState.value.mapLayers.value == null) {
                mapRepository.saveLayerPreference(
                    viewModelScope,
                    newMapModel
                )
            }
            mapLayers[layerMap.key.id] = newMapModel
            // The overlay itself is shown or hidden to match the resolved value.
            layerMap.value.isVisible = isLayerVisible
        }
        // The whole map is replaced, so entries for layers that no longer exist disappear.
        uiState.value.mapLayers.value = mapLayers
    }

    // Walks the layers recursively and returns the next free order index. Feature layers get a
    // model and have their visibility applied. Group layers recurse with the combined parent
    // visibility and are then set visible. Any other kind of layer is skipped without using an
    // index.
    private fun addMapLayers(
        mapLayers: MutableMap<String, MapLayerSelectionModel>, itemIndex: Int, layers: ListenableList<Layer>,
        parentVisibility: Boolean = true,
    ): Int {
        var layerIndex = itemIndex
        layers.forEach { layer ->
            val isVisible = isLayerVisible(layer.id, parentVisibility && layer.isVisible)
            when (layer) {
                is FeatureLayer -> {
                    val isSearchable = isLayerSearchable(layer.id, parentVisibility && layer.isVisible)
                    mapLayers[layer.id] = MapLayerSelectionModel(
                        name = layer.name,
                        description = layer.description,
                        id = layer.id,
                        isVisible,
                        isSearchable = isSearchable,
                        order = layerIndex++
                    )
                    layer.isVisible = isVisible
                }
                is GroupLayer -> {
                    // Sub layers take the visibility of the group and its parents; the group layer itself is always kept visible
                    layerIndex = addMapLayers(mapLayers, layerIndex, layer.layers, parentVisibility && layer.isVisible)
                    layer.isVisible = true
                }
                else -> {

                }
            }
        }
        return layerIndex
    }

    // Does nothing when no map exists. Otherwise it builds the legend in a coroutine and logs a
    // failure instead of emitting.
    private fun getMapLegend() {
        platformMapUiState.mapFlow.value?.operationalLayers?.let { layers ->
            viewModelScope.launch {
                try {
                    val parsedLegend = parseLayersLegend(layers)
                    _mapLegend.emit(parsedLegend)
                } catch (e: Exception) {
                    errorLog("Error getting map legend: $e")
                }
            }
        }
    }

    // Folds the layers into a flat list in layer order, recursing into group layers so their
    // feature layers appear in place. Layers that are neither feature nor group layers add
    // nothing. Legend items keep their fetch order as sortOrder 0, 1, 2 and so on.
    private suspend fun parseLayersLegend(layers: List<Layer>): List<DataResult<LayerLegend>> {
        val script = layers.fold(mutableListOf<DataResult<LayerLegend>>()) { acc, layer ->
            when (layer) {
                is FeatureLayer -> {
                    val layerLegends = mutableListOf<DesktopLegendItem>()
                    // Legends are fetched one layer at a time, so a slow layer delays the ones
                    // after it.
                    val layerLegendInfo = layer.fetchLegendInfosAsync().sync()
                    // A legend counts as loaded only when the call finished without an error;
                    // otherwise an empty legend marked with an error is added, so each feature
                    // layer always yields exactly one entry.
                    if (layerLegendInfo.isSuccess) {
                        val legendInfos = layerLegendInfo.result ?: emptyList()
                        layerLegends.addAll(legendInfos.mapIndexed { index, legendInfo ->
                            DesktopLegendItem(name = legendInfo.name, sortOrder = index, symbol = legendInfo.symbol)
                        })
                        acc.add(DataResult(LayerLegend(layer.id, layer.name, layerLegends)))
                    } else {
                        errorLog(
                            message = "Failed to load legend for layer id: ${layer.id} name: ${layer.name}.",
                            layerLegendInfo.error
                        )
                        acc.add(DataResult(LayerLegend(layer.id, layer.name, emptyList())).apply {
                            error("MAP_LEGEND_FAILED_TO_FETCH_LAYER_LEGEND")
                        })
                    }
                }
                is GroupLayer -> {
                    acc.addAll(parseLayersLegend(layer.layers))
                }
                else -> Unit
            }
            acc
        }
        return script
    }

    override suspend fun anyInteraction(area: MapGeometry, target: MapGeometry?): Boolean {
        // A non-desktop `area` throws here, while a non-desktop or null `target` just yields false below.
        val areaGeometry = (area as DesktopMapGeometry).nativeGeometry
        val targetGeometry = (target as? DesktopMapGeometry)?.nativeGeometry
        return if (areaGeometry == null || targetGeometry == null) {
            false
        } else {
            // relate checks RELATION_ANY_INTERACTION between the two native geometries as they
            // are, without projecting either.
            GeometryEngine.relate(areaGeometry, targetGeometry, RELATION_ANY_INTERACTION)
        }
    }

    // Falls back to INTERNAL_SPATIAL_REFERENCE when there is no map or the map has no spatial
    // reference yet.
    fun getDefaultSpatialReference(): SpatialReference {
        return platformMapUiState.mapFlow.value?.spatialReference ?: SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)
    }

    // Returns hits keyed by layer name. An empty area gives an empty map, and so does a missing
    // map, after the query parameters are built. The area must be a DesktopMapGeometry with a
    // native geometry and spatial reference, because the cast and the !! operators throw
    // otherwise.
    override suspend fun identifyGISFeatures(area: MapGeometry, currentScale: Double): Map<String, List<FeatureItem>> {
        if (area.geometry.isEmpty()) {
            return mutableMapOf()
        }
        val map = platformMapUiState.mapFlow.value
        val queryGeometry = (area as DesktopMapGeometry).nativeGeometry!!
        val queryParameters = createQueryParameters(queryGeometry, area.nativeSpatialReference!!)
        val queryResults = mutableMapOf<String, List<FeatureItem>>()
        map?.let { arcGISMap ->
                identifyLayers(
                    queryParameters,
                    currentScale,
                    arcGISMap.operationalLayers,
                    queryResults
                )
        }
        return queryResults
    }

    // ServiceFeatureTable is checked before ArcGISFeatureTable because it is a subclass of it, and
    // it is asked to load all fields. Other table types, and layers without a table, give null, so
    // the layer yields no hits.
    private suspend fun queryFeatures(operationalLayer: FeatureLayer, queryParameters: QueryParameters): FutureResult<FeatureQueryResult>? {
        val featureTable = operationalLayer.featureTable ?: return null
        return when(featureTable) {
            is ServiceFeatureTable -> featureTable.queryFeaturesAsync(queryParameters, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL ).sync()
            is ArcGISFeatureTable -> featureTable.queryFeaturesAsync(queryParameters).sync()
            else -> null
        }
    }

    // Walks the layers depth first and fills queryResults. Layers with the same name overwrite
    // each other's entry. A layer with no hits gets no entry, although its MapLayerItem is still
    // stored.
    private suspend fun identifyLayers(queryParameters: QueryParameters, currentScale: Double, layers: ListenableList<Layer>, queryResults: MutableMap<String, List<FeatureItem>>) {
        layers.forEach { operationalLayer : Layer ->
            if (operationalLayer is GroupLayer) {
                val subLayers: ListenableList<Layer> = operationalLayer.layers
                identifyLayers(queryParameters, currentScale, subLayers, queryResults)
            } else if (operationalLayer is FeatureLayer) {
                // A layer that has no entry in mapLayers counts as searchable.
                val isSearchableLayer = uiState.value.mapLayers.value?.get(operationalLayer.id)?.isSearchable != false
                // A scale of 0 or less means no limit. Example: minScale 50000, maxScale 1000 and
                // currentScale 20000 is in range. currentScale 100000 fails the minScale test, so
                // the layer is skipped unless currentScale is NaN.
                var isLayerInRange = isSearchableLayer && (operationalLayer.minScale <= 0 || operationalLayer.minScale >= currentScale)
                isLayerInRange = isLayerInRange && (operationalLayer.maxScale <= 0 || operationalLayer.maxScale <= currentScale)
                // Skip unsearchable layers, and out-of-range layers unless the scale is unknown
                if (!isSearchableLayer || (!currentScale.isNaN() && !isLayerInRange)) {
                    return@forEach
                }
                val featureTable: FeatureTable? = operationalLayer.featureTable
                val layerInfo: ArcGISFeatureLayerInfo? = (featureTable as? ArcGISFeatureTable)?.layerInfo
                val displayFieldName: String = layerInfo?.displayFieldName ?: ""
                // For a table that is not an ArcGISFeatureTable, the service layer name is the
                // empty string rather than null.
                val serviceLayerName: String? = if (featureTable is ArcGISFeatureTable) layerInfo?.serviceLayerName else ""
                val objectIDField: String = layerInfo?.objectIdFieldName ?: ""
                val serviceLayerId: Long? = layerInfo?.serviceLayerId

                val mapLayerItem = MapLayerItem(displayFieldName, "", operationalLayer.name, serviceLayerName, objectIDField, serviceLayerId)
                // Stored before the query runs, so layers without hits are still listed in
                // mapLayerItems.
                uiState.value.mapLayerItems[operationalLayer.name] = mapLayerItem
                val queryFeaturesResults = ArrayList<FeatureItem>()
                val queryFeatureFuture = queryFeatures(operationalLayer, queryParameters)
                // Each feature is converted using its own table's layer info, and the cast
                // requires that table to be an ArcGISFeatureTable.
                queryFeatureFuture?.result?.forEach { featureQueryResult: Feature ->
                    val table = featureQueryResult.featureTable as ArcGISFeatureTable
                    val featureItem = convertFeatureToFeatureItem(table, featureQueryResult)
                    queryFeaturesResults.add(featureItem)
                }
                if (queryFeaturesResults.size > 0) {
                    queryResults[operationalLayer.name] = queryFeaturesResults
                }
            }
        }
    }

    // Builds a FeatureItem from a feature. objectIdValue, when given, replaces the value read from
    // the object id field. displayValue falls back to the object id and then to the empty string.
    // The layer name prefers the table's layer name over the service layer name.
    private fun convertFeatureToFeatureItem(
        table: ArcGISFeatureTable,
        feature: Feature,
        objectIdValue: String? = null
    ): FeatureItem {

        val layerInfo = table.layerInfo
        val displayFieldName = layerInfo?.displayFieldName
        val serviceLayerName = layerInfo?.serviceLayerName
        val objectIDField = layerInfo?.objectIdFieldName
        val displayValue = feature.attributes[displayFieldName]?.toString()
        val objectId = objectIdValue ?: feature.attributes[objectIDField]?.toString()
        val geometry = feature.geometry?.let{DesktopMapGeometry(it)}
        val layerName = table.layer?.name ?: serviceLayerName

        return FeatureItem(
            featureId = objectId.orEmpty(),
            layerName = layerName,
            description = serviceLayerName.orEmpty(),
            displayValue = displayValue ?: objectId ?: "",
            geometry = geometry,
            attributes = feature.attributes
        )
    }

    // Builds an intersects query that returns geometries in the area's own spatial reference, so
    // the results line up with the identify area.
    private fun createQueryParameters(
        queryGeometry: Geometry,
        nativeSpatialReference: SpatialReference
    ): QueryParameters {
        val query = QueryParameters()
        query.geometry = queryGeometry
        query.spatialRelationship = QueryParameters.SpatialRelationship.INTERSECTS
        query.returnGeometry = true
        query.outSpatialReference = nativeSpatialReference
        return query
    }

    // Adds the child domain items to the child graphics overlay and returns the envelope of the added geometries.
    private suspend fun addChildDomainItemsToGraphicOverlay(): MapGeometry? = mutex.withLock {

        // Returns null early when there are no child groups, the groups map is empty, or the map
        // has no spatial reference; withLock still releases the lock. Otherwise all groups are
        // flattened in order.
        val domainItemDisplayItems = uiState.value.childDomainItems.value?.let { domainItemGroups ->
            if (domainItemGroups.isEmpty()) return null
            // When a child is selected, only the item with that internal id is drawn.
            if ((uiState.value as CommonMapUiState).selectedChildDomainItemId != null) domainItemGroups?.values?.flatten()?.filter { it.domainItem.internalid ==  (uiState.value as CommonMapUiState).selectedChildDomainItemId}
                else domainItemGroups.values.flatten()
        } ?: return null

        debug("addChildWorkOrderGraphics: ${domainItemDisplayItems.size}")

        val spatialReference: SpatialReference = (platformMapUiState.mapFlow.value as ArcGISMap?)?.spatialReference ?: return null
        // The status groups are read once and reused for every item's status lookup.
        val groupStatus = domainItemRepository.domainItemStatusGroups

        // Begin calculating the extent of all of the work orders
        val returnEnv = EditorEnvelope()
        // returnEnv accumulates the union. tempEnv is overwritten by each queryEnvelope call and
        // merged straight away.
        val tempEnv = EditorEnvelope()

        debug("  Iterating over child work orders: " + domainItemDisplayItems.size)
        domainItemDisplayItems.forEach { ft ->

            var assetMapGeometry: MapGeometry? = null
            var assetAttributes: Map<String, Any?>? = null

            // For GeoServices items, attributes are keyed by column name, and a position-metadata
            // attribute, if present, provides the asset geometry that getAssetGeometry then
            // receives, possibly as null. Other items parse their own JSON geometry.
            if (ft.domainItem.relateditemtype == "GeoServices") {
                domainItemRepository.getFeatureAttributesOfChildDomainItem(ft.domainItem)?.let { featureAttr ->
                    assetAttributes = featureAttr.mapKeys { it.key.columnName }
                    featureAttr.keys.firstOrNull{ it.fieldType == FieldType.FieldTypePositionMetaData }
                        ?.let {featureAttr[it] as? PositionMetaData }
                        ?.toMapGeometry()?.let {
                            assetMapGeometry =  it
                        }
                }
            }

            val localAssetGeometry =
                if (ft.domainItem.relateditemtype == "GeoServices") domainItemRepository.getAssetGeometry(ft.domainItem, assetMapGeometry) else
                    ft.domainItem.geometry?.let { MapGeometry.parseJsonGeometry(it)}

            localAssetGeometry?.let { adjustedAssetGeometry ->
                (mapRepository.getMapHelperInterface().project(adjustedAssetGeometry,  EsriWktUtils.convert (spatialReference)) as DesktopMapGeometry?).let { projectedGeometry ->

                    if (projectedGeometry == null) {
                        // A failed projection skips the whole item, including its asset outline
                        // further down.
                        errorLog("Cannot project $adjustedAssetGeometry to spatial reference $spatialReference")
                        return@forEach
                    }

                    // Growing the Envelope to accommodate the new geometry
                    projectedGeometry.geometry.queryEnvelope(tempEnv)
                    // The item's full projected shape extends the envelope, not just the marker
                    // point drawn below.
                    returnEnv.merge(tempEnv)

                    val attributes = HashMap<String, Any>()
                    val status = domainItemRepository.getRelatedDomainItemStatus(ft.domainItem,
                        groupStatus
                    )
                    // __id carries the item's internal id, which highlightChildDomainItem and
                    // updateChildDomainItemGraphics match on.
                    attributes["domainItemStatusGroup"] = status.name
                    attributes["__id"] = ft.domainItem.internalid.takeIf { !attributes.containsKey("__id") } ?: attributes["__id"]!!

                    // Non-point shapes are drawn as a point at their center, and geom is null when
                    // no center is found. Points keep their native geometry.
                    val geom =
                        if (projectedGeometry.geometry.type != EditorGeometry.Type.Point)  mapRepository.getMapHelperInterface()
                            .getCenterForGeometry(projectedGeometry)
                            ?.let { Point(it.x, it.y, SpatialReference.create(projectedGeometry.spatialReference.id)) } else projectedGeometry.nativeGeometry

                    val childWorkOrderGraphic = Graphic(geom, attributes)

                    // The new graphic starts out selected only when it is the selected child.
                    childWorkOrderGraphic.select((uiState.value as CommonMapUiState).selectedChildDomainItemId != null && (uiState.value as CommonMapUiState).selectedChildDomainItemId == ft.domainItem.internalid)

                    (platformMapUiState.childDomainItemGraphicsOverlay.value as GraphicsOverlay).graphics.add(childWorkOrderGraphic)
                }
            }

            // For GeoServices items that returned attributes, the asset geometry is projected and
            // added to the envelope. Polygons, envelopes and lines are also drawn with a dashed
            // symbol and an empty attribute map.
            assetAttributes?.let {
                val geometryType = assetMapGeometry?.geometry?.type
                var graphicSymbol: Symbol? = null
                var graphicZIndex = -1

                // When this projection yields null, the envelope query is skipped, and merging the
                // previous tempEnv again leaves the union unchanged.
                val projectedAssetGeometry = mapRepository.getMapHelperInterface().project(assetMapGeometry,  EsriWktUtils.convert(spatialReference))
                        as DesktopMapGeometry?
                projectedAssetGeometry?.geometry?.queryEnvelope(tempEnv)
                returnEnv.merge(tempEnv)

                // Symbology based on geometry type of the associated asset
                when (geometryType ) {
                    // zIndex is 0 for polygons and envelopes and 5 for lines, so line outlines are
                    // ordered above polygon outlines in this overlay. Other geometry types get no
                    // outline.
                    EditorGeometry.Type.Polygon, EditorGeometry.Type.Envelope -> {
                        graphicSymbol = CHILD_WORK_ORDER_POLYGON_SYMBOL
                        graphicZIndex = 0
                    }
                    EditorGeometry.Type.Line, EditorGeometry.Type.Polyline -> {
                        graphicSymbol = CHILD_WORK_ORDER_LINE_SYMBOL
                        graphicZIndex = 5
                    }
                    else -> {}
                }

                if (graphicSymbol != null) {
                    Graphic(
                        projectedAssetGeometry?.nativeGeometry,
                        mapOf<String, Any>(),
                        graphicSymbol
                    ).apply {
                        zIndex = graphicZIndex
                        (platformMapUiState.childDomainItemGraphicsOverlay.value as GraphicsOverlay).graphics.add(this)
                    }
                }
            }
        }

        // The envelope is returned whenever the input list is not empty, even if no item could be
        // projected, in which case it is still empty.
        if (domainItemDisplayItems.isNotEmpty())
            MapGeometry.create(returnEnv,  EsriWktUtils.convert(spatialReference) ) else  null
    }
}
