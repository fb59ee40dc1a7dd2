/*
 * Desktop map screen state holder that passes its dependencies to the shared MapViewModel and
 * starts the map's background work when it is created. The init block runs the two zoom-to-extent
 * setups first and then launches one coroutine in viewModelScope per stream: basemap models, UI
 * events, selected web map changes, connectivity, location, heading, pan-to-location mode and
 * feature highlighting. All of these streams are read from the shared uiState or from injected
 * sources, and results go back through setBasemap, updateUI and the helper collectors. Each stream
 * runs until viewModelScope is cancelled.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.welvavex.data.PreferenceType
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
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

import kotlinx.coroutines.launch
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex

import moe.tlaster.precompose.viewmodel.viewModelScope

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * Forwards almost every constructor argument to MapViewModel, renaming some on the way
 * (globalDataRepository becomes configurationRepository, createDomainItemHelper becomes
 * domainUtil, domainItemId becomes deepLinkDomainItemId). It always passes null for featureModel.
 * platformMapUiState, mapEventFlow and a few other arguments are not forwarded; the init block
 * uses them directly.
 */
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
    searchManager: SearchManager,
    applicationId: String?,
    applicationRepositoryInterface: ApplicationRepositoryInterface
    ) : MapViewModel(
    mapRepository = mapRepository,
    locationManager = locationManager,
    domainItemRepository = domainItemRepository,
    domainItemDataHelper = domainItemDataHelper,
    domainUtil = createDomainItemHelper,
    configurationRepository = globalDataRepository,
    workflow = workflowRepositoryInterface,
    configurableDomainItemHelper = configurableDomainItemHelperInterface,
    deepLinkDomainItemId = domainItemId,
    creatableClassificationSheetDelegate = creatableClassificationSheetDelegate,
    domainItemDialogDelegate = domainItemDialogDelegate,
    actionCommand = actionCommand,
    filterConfigHelper = filterConfigHelper,
    documentsFileDelegate = documentsFileDelegate,
    barcodeDelegate = barcodeDelegate,
    attachmentRepository = attachmentRepositoryInterface,
    fileDependenciesHelper = fileDependenciesHelperInterface,
    snackbarUtil = snackbarUtil,
    analytics = analytics,
    connectivityUtil = connectivityUtil,
    featureModel = null,
    topAppBarStateHolder = topAppBarStateHolder,
    searchManager = searchManager,
    applicationId = applicationId,
    applicationRepository = applicationRepositoryInterface
), KoinComponent {

    companion object{
        /**
         * Tag passed to every PLog.d call in this class, so desktop map logs appear under the
         * shared view model's name.
         */
        private const val LOG_PREFIX = "MapViewModel"
    }

    // Copies the constructor parameter into a property so it stays reachable after construction,
    // because the parameter is not declared as val.
    private val platformMapUiState = platformMapUiState
    // Resolved lazily through Koin on first access, using the USER qualifier, so a missing binding
    // only fails when the property is first read.
    private val userPreferences: UserPreferencesRepositoryInterface by inject(named(PreferenceType.USER))

    // In JavaFX Color.color the arguments are red, green, blue and opacity, each from 0 to 1.
    private var lightblue = Color.color(0.0, 0.5333333333333333, 1.0, 0.49803921568627450980392156862745)
    // This symbol and the one below are built the same way: a dashed line in the same colour with
    // width 8.
    private val CHILD_WORK_ORDER_LINE_SYMBOL =
        SimpleLineSymbol(SimpleLineSymbol.Style.DASH, lightblue, 8f)
    private val CHILD_WORK_ORDER_POLYGON_SYMBOL =
        SimpleLineSymbol(SimpleLineSymbol.Style.DASH, lightblue, 8f)

    private val mutex = Mutex()

    private var extent: DesktopMapGeometry? = null
    private var compassSensorEventListener: DesktopCompassEventListener? = null


    // The two zoom-to-extent setups run before any collector is launched. Each launch below gets
    // its own coroutine because collect suspends until its flow ends. Stacking two collections in
    // one coroutine would stop the second from ever starting while the first is running.
    init {
        setupZoomToExtentForDomainItemMapMode()
        setupZoomToExtentForApplicationMapMode()

        // Collect the basemap model flow and update the UI state with the new basemap.
        viewModelScope.launch {
            (uiState.value as CommonMapUiState).basemapModelFlow
                .takeWhile { isActive }
                .collect {
                    // Both setBasemap and the UI update run inside this collector, so they happen
                    // in the order the flow emits models.
                    PLog.d(LOG_PREFIX, "basemap model collect $it")
                    setBasemap(it.basemap)
                    // A BasemapModelFailed is still handed to setBasemap, but uiState keeps the
                    // previous basemap model because updateUI is skipped for failures.
                    if(!(it is BasemapModel.BasemapModelFailed)){ updateUI { copy(basemap = it) } }
                }
        }

        //Collect uiEventFlow and will perform operation based on the MapViewModels.UIEvent type
        viewModelScope.launch {
            // Casting uiState.value to CommonMapUiState in the blocks here assumes the state
            // already has that type during init; any other type throws ClassCastException.
            uiEventFlow
                .collect{
                    PLog.d(LOG_PREFIX, "uiEventFlow collectIndexed $it")
                    // Only three event kinds are handled here; all others fall through to the
                    // empty else branch and are left to the collector launched further down.
                    when(it){
                        is BasemapSelected -> setBasemap(it.basemapModelFlow.value.basemap)
                        FindAddressMultipleResults -> showBottomSheetForMultipleSearchResults()
                        InitializeBasemapAndLayers -> setBasemapAndLayers()
                        else -> {}
                    }
                }
        }

        //Collect selectedWebMapUiState and updateUiState
        viewModelScope.launch {
            (uiState.value as CommonMapUiState).selectedWebMapUiState.collect { updateWebmapDomainlayers(mapRepository = mapRepository) }
        }

        // Connectivity, location and heading tracking are each handed this view model so they can
        // write results back into its state.
        viewModelScope.launch {
            connectivityMonitor(connectivityUtil, this@DesktopMapViewModel)
        }

        // Collecting the ui Events  and mapping with various functions
        viewModelScope.launch {
            // A second, independent collector on uiEventFlow. The collector function comes from
            // uiEventHandler, built with this view model, mapRepository and the file dependencies
            // helper.
            uiEventFlow
                .collect(uiEventHandler(this@DesktopMapViewModel, mapRepository, fileDependenciesHelperInterface))
        }

        // Launched separately from heading updates so one stream's suspension never delays the
        // other.
        viewModelScope.launch {
            locationUpdates(locationManager, this@DesktopMapViewModel)
        }

        viewModelScope.launch {
            headingUpdates(locationManager, this@DesktopMapViewModel)
        }

        // panToLocationCollector builds the collector, which applies each pan-to-location mode
        // emitted by the shared state to this map.
        viewModelScope.launch {
            (uiState.value as CommonMapUiState).panToLocationMode
                .collect(panToLocationCollector(this@DesktopMapViewModel)) // Assigning the value of pan to location mode of the device to the map
        }

        // Each value emitted by highlightFeatureOnMap goes to the collector from
        // highlightFeatureCollector, which works on this view model.
        viewModelScope.launch {
            (uiState.value as CommonMapUiState).highlightFeatureOnMap
                .collect(highlightFeatureCollector(this@DesktopMapViewModel)) // highlight the features on the map.
        }
    }

}
