/*
 * Builds the desktop map view model by handing its repositories, helpers and delegates unchanged
 * to the shared MapViewModel base, and adds a desktop UI state holder and a see-through line
 * colour. Construction first sets up zoom-to-extent, then starts one coroutine per source in
 * viewModelScope. Each coroutine forwards values to a handler that is not defined in this class.
 * The sources are the basemap, selected web map, pan-mode and highlight flows of the shared UI
 * state, the UI event flow, connectivity and location. Because every job lives in viewModelScope,
 * all of them stop when that scope is cancelled.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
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

// Desktop map view model: wires the common map logic to the desktop UI state and
// starts the coroutine jobs that observe map, connectivity, location and UI events.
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
    val platformMapUiState: DesktopMapUiState = DesktopMapUiState(),
    documentsFileDelegate: DocumentsFileDelegate,
    barcodeDelegate: BarcodeDelegate,
    fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    snackbarUtil: SnackbarUtil,
    analytics: AnalyticsInterface,
    connectivityUtil: ConnectivityUtil,
    mapMode: MapMode?,
    mapEventFlow: MutableSharedFlow<MapEvent>,
) : MapViewModel(
    mapRepository,
    locationManager,
    domainItemRepository,
    domainItemDataHelper,
    createDomainItemHelper,
    globalDataRepository,
    workflowRepositoryInterface,
    configurableDomainItemHelperInterface,
    domainItemId,
    creatableClassificationSheetDelegate,
    domainItemDialogDelegate,
    actionCommand,
    filterConfigHelper,
    documentsFileDelegate,
    barcodeDelegate,
    attachmentRepositoryInterface,
    fileDependenciesHelperInterface,
    snackbarUtil,
    analytics,
    connectivityUtil,
    mapMode,
    null,
) {

    companion object {
        private const val LOG_PREFIX = "MapViewModel"
    }

    // JavaFX Color.color takes red, green, blue and opacity, each from 0 to 1. The fourth argument
    // therefore makes lines drawn in this colour partly transparent. Outside code can read the
    // value but only this class can replace it.
    var lightblue : Color = Color.color(0.0, 0.5333333333333333, 1.0, 0.4980392156862745)
        private set

    private val mapLayersLoaded = MutableStateFlow(false)

    private val CHILD_WORK_ORDER_LINE_SYMBOL =
        SimpleLineSymbol(SimpleLineSymbol.Style.DASH, lightblue, 8F)
    private val CHILD_WORK_ORDER_POLYGON_SYMBOL =
        SimpleLineSymbol(SimpleLineSymbol.Style.DASH, lightblue, 8F)
    private val mutex = Mutex()
    private var compassSensorEventListener : DesktopCompassEventListener? = null

    init {

        // This runs synchronously in the constructor, before any of the collecting jobs below are
        // launched.
        setupZoomToExtentForDomainItemMapMode()

        // The cast reads uiState.value once, when the job starts, so this job keeps collecting
        // that object's flow even if uiState later holds another instance. If the value is not a
        // CommonMapUiState, the cast throws. takeWhile ends collection at the first basemap that
        // arrives after the job stops being active. The collecting coroutine's scope is passed to
        // loadBasemap along with each basemap.
        viewModelScope.launch {
            (uiState.value as CommonMapUiState)
                .basemapModelFlow
                .takeWhile { isActive }
                .collect { basemapModel -> loadBasemap(basemapModel, this) }
        }

        // collect handles one web map at a time: a new selection is not handled until loadWebMap
        // returns for the previous one.
        viewModelScope.launch {
            (uiState.value as CommonMapUiState)
                .selectedWebMapUiState
                .collect { selectedWebMap -> loadWebMap(mapRepository, selectedWebMap) }
        }

        // observeConnectivity runs in its own coroutine, so a long suspension there does not hold
        // up the other observers.
        viewModelScope.launch {
            observeConnectivity(connectivityUtil = connectivityUtil)
        }

        viewModelScope.launch {
            // UI events are handled strictly in arrival order. Each handleUiEvent call receives
            // the same mapRepository and file-dependency helper that were passed to the
            // constructor.
            uiEventFlow.collect { event ->
                handleUiEvent(event, mapRepository, fileDependenciesHelperInterface)
            }
        }

        // Location updates and location state get separate coroutines below, so one source waiting
        // does not delay the other.
        viewModelScope.launch {
            observeLocation(locationManager = locationManager)
        }

        // This job is kept apart from the location job above so each source can suspend on its
        // own.
        viewModelScope.launch {
            observeLocationState(locationManager = locationManager)
        }

        // Like the other state-flow collectors, this one reads the flow from the UI state captured
        // when the job starts.
        viewModelScope.launch {
            (uiState.value as CommonMapUiState).panToLocationMode
                .collect { panToLocationMode -> onPanToLocationModeChanged(panToLocationMode) }
        }

        // Each feature emitted by the highlight flow is passed to highlightFeature, in emission
        // order.
        viewModelScope.launch {
            (uiState.value as CommonMapUiState).highlightFeatureOnMap
                .collect { feature -> highlightFeature(feature) }
        }
    }

}
