/*
 * Desktop view model for the map screen: it extends the shared MapViewModel and passes almost
 * every dependency through, but gives the base class a null platformUiState and keeps its own
 * DesktopMapUiState as an override. All work starts in init, which builds a dashed line symbol,
 * sets up zoom-to-extent and then launches several coroutines in viewModelScope. These coroutines
 * collect flows from the common UI state, the UI event flow, connectivity and the location
 * manager. Each forwards what it receives to platformMapUiState or mapRepository, so they run for
 * as long as viewModelScope lives.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.map.compass.DesktopCompassEventListener
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import javafx.scene.paint.Color

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel(
    globalDataRepository: GlobalDataRepositoryInterface,
    mapRepository: MapRepository,
    locationManager: UnityLocationManagerInterface,
    domainItemRepository: DomainItemRepositoryInterface,
    domainItemDataHelper: DomainItemDataHelperInterface,
    createDomainItemHelper: CreateDomainItemHelperInterface,
    workflowRepositoryInterface: WorkflowRepositoryInterface,
    configurableDomainItemHelperInterface: ConfigurableDomainItemHelperInterface,
    domainItemId: Long?,
    domainItemDialogDelegate: DomainItemDialogDelegate,
    creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    actionCommand: ExecuteDomainItemActionCommandInterface,
    attachmentRepositoryInterface: AttachmentRepositoryInterface,
    filterConfigHelper: FilterConfigHelperInterface,
    platformMapUiState: DesktopMapUiState,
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
    workFlowDataRepository = workflowRepositoryInterface,
    configurableDomainItemHelper = configurableDomainItemHelperInterface,
    domainItemIdFlow = domainItemId,
    platformUiState = null,
    createableClassificationSheetDelegate = creatableClassificationSheetDelegate,
    domainItemDialogDelegate = domainItemDialogDelegate,
    executeDomainItemActionCommand = actionCommand,
    filterConfigHelper = filterConfigHelper,
    documentsFileDelegate = documentsFileDelegate,
    barcodeDelegate = barcodeDelegate,
    attachmentRepository = attachmentRepositoryInterface,
    fileDependenciesHelper = fileDependenciesHelperInterface,
    snackbarUtil = snackbarUtil,
    analytics = analytics,
    connectivityUtil = connectivityUtil,
    topAppBarStateHolder = topAppBarStateHolder,
    searchManager = searchManager
) {
    // Holds the desktop state object; the base class receives null for platformUiState, so
    // desktop-only updates such as location, connection and compass go through this field.
    override val platformMapUiState: DesktopMapUiState
    // A blue built with JavaFX Color.color(red, green, blue, opacity); the opacity argument just
    // under 0.5 makes the dashes semi-transparent.
    private var lightblue: Color
    // Built in init with the same style, color and width as the polygon symbol below, so both
    // child work order shapes are drawn alike.
    private val CHILD_WORK_ORDER_LINE_SYMBOL: SimpleLineSymbol
    private val CHILD_WORK_ORDER_POLYGON_SYMBOL: SimpleLineSymbol
    private val mutex: Mutex
    private var extent: DesktopMapGeometry? = null
    // Exists only while pan-to-location mode is on; the collector in init creates it on true and
    // drops the reference on false.
    private var compassSensorEventListener: DesktopCompassEventListener? = null

    init {
        this.platformMapUiState = platformMapUiState
        lightblue = Color.color(0.0, 0.5333333333333333, 1.0, 0.4980392156862745)
        CHILD_WORK_ORDER_LINE_SYMBOL = SimpleLineSymbol(SimpleLineSymbol.Style.DASH, lightblue, 8.0f)
        CHILD_WORK_ORDER_POLYGON_SYMBOL = SimpleLineSymbol(SimpleLineSymbol.Style.DASH, lightblue, 8.0f)
        mutex = Mutex()

        // Runs before any collector is launched, so zoom-to-extent is set up before the flows
        // begin to emit.
        setupZoomToExtentForDomainItemMapMode()

        // The uiState.value cast to CommonMapUiState throws ClassCastException if the state is of
        // another type. takeWhile keeps collecting only while the basemap is NONE or
        // NOT_AUTHORIZED, calling setupBaseMap for each such value. The first other value ends the
        // collection and this coroutine finishes. For example, NONE then NOT_AUTHORIZED then a
        // real model calls setupBaseMap twice and then stops.
        viewModelScope.launch {
            (uiState.value as CommonMapUiState).basemapModelFlow
                .takeWhile { it == BasemapModel.NONE || it == BasemapModel.NOT_AUTHORIZED }
                .collect { basemapModel ->
                    errorLog(LOG_PREFIX, "No basemap found setting default model name: $basemapModel")
                    setupBaseMap()
                }
        }

        // Listen to MapEvents from the UI
        viewModelScope.launch {
            // Both branches only log: NavigateToHome is not acted on here, and every other event
            // is logged as unhandled by this collector.
            uiEventFlow.collect { event ->
                when (event) {
                    MapEvent.NavigateToHome -> {
                        errorLog(LOG_PREFIX, "MapEvent.NavigateToHome received - navigation will happen after map cleanup")
                    }
                    else -> {
                        errorLog(LOG_PREFIX, "Received unhandled MapEvent: $event")
                    }
                }
            }
        }

        viewModelScope.launch {
            (uiState.value as CommonMapUiState).selectedWebMapUiState.collect { selectedWebMap ->
                errorLog(LOG_PREFIX, "Selected web map $selectedWebMap")
                // A null selection is passed through as a null id rather than skipped.
                mapRepository.setSelectedWebMapId(selectedWebMap?.id)
            }
        }

        viewModelScope.launch {
            // Every connectivity emission is forwarded unchanged, so the desktop state follows
            // each change in connection.
            connectivityUtil.connectivityFlow.observeConnectivityAsFlow().collect {
                platformMapUiState.updateConnectionState(it)
            }
        }

        viewModelScope.launch {
            // A second collector on uiEventFlow that handles only the two import events. Both hand
            // the same fileDependenciesHelperInterface to mapRepository, which needs it for file
            // access.
            uiEventFlow.collect { event ->
                when (event) {
                    is MapEvent.ImportAttachment -> {
                        errorLog(LOG_PREFIX, "Event import attachment")
                        mapRepository.importGeopackageAttachment(dependencies = fileDependenciesHelperInterface)
                    }
                    is MapEvent.ImportVsip -> {
                        errorLog(LOG_PREFIX, "Event import vsip ")
                        mapRepository.importVsip(dependencies = fileDependenciesHelperInterface)
                    }
                    else -> {
                        // Other events don't need the file dependency helper
                        errorLog(LOG_PREFIX, "Received unhandled MapEvent: $event")

                    }
                }

            }
        }

        // Launch the location manager to handle gps location updates
        viewModelScope.launch {
            // Started in its own coroutine so that launching the location manager does not hold up
            // the collectors launched after it.
            locationManager.launch()
        }

        // Observe locations coming from the location manager
        viewModelScope.launch {
            // Emissions may be null or lack coordinates; a location reaches the UI state only when
            // both latitude and longitude are present, and any other emission is dropped.
            locationManager.observeGpsLocationsAsFlow().collect { location ->
                if (location?.gpsLatitude != null && location.gpsLongitude != null) {
                    platformMapUiState.updateCurrentLocation(location.toLocationPoint())
                }
            }
        }

        viewModelScope.launch {
            (uiState.value as CommonMapUiState).panToLocationMode.collect { panToLocation ->
                if (panToLocation) {
                    // The null check keeps a single listener across repeated true emissions. For
                    // example, true, true, false, true creates a listener, keeps it, clears it,
                    // and then creates a new one.
                    if (compassSensorEventListener == null) {
                        compassSensorEventListener = DesktopCompassEventListener(onSensorChangeListener = { event ->
                            platformMapUiState.updateCompassSensorDegrees(
                                degrees = event
                            )
                        })
                    }
                } else {
                    compassSensorEventListener = null
                }
            }
        }

        viewModelScope.launch {
            (uiState.value as CommonMapUiState).highlightFeatureOnMap.collect { featureIdToHighlight ->
                if (featureIdToHighlight != null) {
                    // Looks up the feature's position in the graphics layer through this view
                    // model and passes it with the id. When the highlight is cleared, null and 0
                    // are passed instead.
                    val point = featureIdToHighlight.findFeatureLocationInGraphicsLayer(this@DesktopMapViewModel)
                    platformMapUiState.updateFeatureCout(featureIdToHighlight, point)
                } else {
                    platformMapUiState.updateFeatureCout(null, 0)
                }
            }
        }

    }

    companion object {
        /**
         * Used as the tag for every errorLog call in this class.
         */
        private const val LOG_PREFIX = "MapViewModel"
    }

}
