package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.MapGeometry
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Desktop map view model built on MapViewModel. domainItemId is passed on as scannedDomainItemId,
 * and additionalParams is always null here.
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
    workflowRepositoryInterface = workflowRepositoryInterface,
    configurableDomainItemHelperInterface = configurableDomainItemHelperInterface,
    scannedDomainItemId = domainItemId,
    creatableClassificationSheetDelegate = creatableClassificationSheetDelegate,
    domainItemDialogDelegate = domainItemDialogDelegate,
    actionCommand = actionCommand,
    filterConfigHelper = filterConfigHelper,
    documentsFileDelegate = documentsFileDelegate,
    barcodeDelegate = barcodeDelegate,
    attachmentRepository = attachmentRepositoryInterface,
    fileDependenciesHelperInterface = fileDependenciesHelperInterface,
    snackbarUtil = snackbarUtil,
    analytics = analytics,
    connectivityUtil = connectivityUtil,
    additionalParams = null,
    topAppBarStateHolder = topAppBarStateHolder,
    searchManager = searchManager
) {

    // light blue, half transparent
    var lightblue = Color.color(0.0, 0.5333333333333333, 1.0, 0.4980392156862745)
    private val mapLayersLoaded = MutableStateFlow(false)

    // The colour is copied into the symbol at construction, so reassigning lightblue later does
    // not restyle this symbol or the one below.
    private val CHILD_WORK_ORDER_LINE_SYMBOL = SimpleLineSymbol(
        SimpleLineSymbol.Style.DASH, lightblue, 8f
    )
    private val CHILD_WORK_ORDER_POLYGON_SYMBOL = SimpleLineSymbol(
        SimpleLineSymbol.Style.DASH, lightblue, 8f
    )

    val mutex = Mutex()

    private var extent: DesktopMapGeometry? = null

    private var compassSensorEventListener: DesktopCompassEventListener? = null

    companion object {
        private const val LOG_PREFIX = "MapViewModel"
    }

    init {
        // Runs synchronously during construction, before any of the collectors below are launched.
        setupZoomToExtentForDomainItemMapMode()

        // change in map means load layers for overlays
        viewModelScope.launch {
            // basemapModelFlow is read once from the state held at init, so a later replacement of
            // uiState.value is not followed here. takeWhile ends the collection once this
            // coroutine is no longer active.
            uiState.value.basemapModelFlow
                .takeWhile { isActive }
                .collect { basemapModel -> handleBasemapModel(basemapModel, this) }
        }

        // Check web map reload conditions
        viewModelScope.launch {
            // Each observer gets its own coroutine because collect on these flows may suspend
            // indefinitely, and a shared coroutine would never reach the next observer.
            uiState.value.selectedWebMapUiState.collect { webMapUiState ->
                handleSelectedWebMap(webMapUiState, mapRepository)
            }
        }

        viewModelScope.launch {
            observeConnectivity(connectivityUtil)
        }

        // add all Ui Events to Map Presentation Event
        viewModelScope.launch {
            // UI events are handled one at a time in arrival order, so a slow handler holds back
            // every event behind it.
            uiEventFlow.collect { uiEvent ->
                handleUiEvent(uiEvent, mapRepository, fileDependenciesHelperInterface)
            }
        }

        // Location state and location updates are observed separately so that neither can block
        // the other.
        viewModelScope.launch {
            observeLocation(locationManager)
        }

        viewModelScope.launch {
            observeLocationUpdates(locationManager)
        }

        viewModelScope.launch {
            // Pan-to-location modes are applied sequentially, so the latest mode takes effect only
            // after the previous one has been handled.
            uiState.value.panToLocationMode.collect { mode -> handlePanToLocationMode(mode) }
        }

        viewModelScope.launch {
            uiState.value.highlightFeatureOnMap.collect { feature -> highlightFeature(feature) }
        }
    }

    // Suspends until the saved-query items have been added to the graphic overlay, then returns
    // the geometry that call produces.
    private suspend fun loadSavedQueryLayers(): MapGeometry {
        return addSavedQueryItemsToGraphicOverlay()
    }
}
