/*
 * Holds the map screen's state for a Compose UI. The constructor brings in repositories, delegates
 * and helpers. Fields pair private or underscored holders (Compose State, StateFlow, SharedFlow)
 * with read-only views that the screen reads or emits into. At construction the init block
 * launches coroutines in viewModelScope that collect search, web map, classification, sync, UI,
 * location, query, identify, preference, compass, map-event, layer, legend and child-item flows.
 * Each coroutine hands its values to a collector object bound to this view model.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.data.repository.map.MapHolderInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.common.SyncProgress
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.GisFeatureEventHandler
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * mapHolderInterface defaults to null, so callers may omit it. initialDomainItemId may also be
 * null; it seeds domainItemIdFlow at the start of init.
 */
open class MapViewModel(
    val mapRepository: MapRepository,
    val locationManager: UnityLocationManagerInterface,
    val domainItemRepository: DomainItemRepositoryInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val workflowRepository: WorkflowRepositoryInterface,
    private val configurableDomainItemHelperInterface: ConfigurableDomainItemHelperInterface,
    private val initialDomainItemId: Long?,
    private val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    private val dialogDelegate: DomainItemDialogDelegate,
    val actionCommand: ExecuteDomainItemActionCommandInterface,
    private val filterConfigHelper: FilterConfigHelperInterface,
    private val documentsFileDelegate: DocumentsFileDelegate,
    private val barcodeDelegate: BarcodeDelegate,
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    val snackbarUtil: SnackbarUtil,
    private val analytics: AnalyticsInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val mapHolderInterface: MapHolderInterface? = null,
    val topAppBarStateHolder: TopAppBarStateHolder,
    val assetSearchManager: SearchManager
) : ViewModel() {
    /**
     * Property initializers run in declaration order after the constructor parameters are set, so
     * these four dependencies are available when the helper is built here.
     */
    private val actionsDrillDownHelper = ActionsDrillDownHelper(
        createDomainItemHelper,
        dialogDelegate,
        domainItemRepository,
        workflowRepository
    )

    private var firstLoadSetInitialExtent = true

    // Handles UI events from MapView
    val uiEventFlow = MutableSharedFlow<MapEvent>()

    // Handles UI actions from Map ViewModel to return back to UI and perform the actions directly.
    val _modelToUiEventFlow = MutableSharedFlow<MapActionEvent>()
    /**
     * Read-only view of _modelToUiEventFlow, also bundled into the initial CommonMapUiState. A
     * default MutableSharedFlow has no replay and no buffer. An event emitted while nothing
     * collects is dropped, and emit suspends until every current collector has taken it.
     */
    val modelToUiEventFlow: SharedFlow<MapActionEvent> = _modelToUiEventFlow.asSharedFlow()

    /**
     * Compass states pass through distinctUntilChanged in init. Emitting the same CompassState
     * twice in a row reaches CompassStateCollector only once.
     */
    val _updateCompassStateFlow = MutableSharedFlow<CompassState>()
    private val _updateCompassFlow = MutableSharedFlow<CompassInfo>()
    val updateCompassFlow: SharedFlow<CompassInfo> =
        _updateCompassFlow.asSharedFlow()

    /**
     * Starts at 0.0. As a StateFlow it keeps only the latest heading and ignores assignments equal
     * to the current value.
     */
    private val _compassHeadingFlow = MutableStateFlow(0.0)
    val compassHeadingFlow: StateFlow<Double> = _compassHeadingFlow.asStateFlow()

    /**
     * Null means no snackbar state is set. snackBarState wraps the holder present at construction.
     */
    private var _snackBarState = MutableStateFlow<SnackbarState?>(null)
    val snackBarState = _snackBarState.asStateFlow()

    val _customSnackbarEventFlow = MutableSharedFlow<MapEvent.ShowCustomSnackBar>()
    private val customsnackbarEventFlow: SharedFlow<MapEvent.ShowCustomSnackBar> =
        _customSnackbarEventFlow.asSharedFlow()


    /**
     * Both the holder and its read-only view are private, so dialog requests are emitted and
     * collected only from within this class.
     */
    private val _deleteOfflineMapCacheDialogAlert = MutableSharedFlow<Boolean>()
    private val deleteOfflineMapCacheDialogAlert: SharedFlow<Boolean> =
        _deleteOfflineMapCacheDialogAlert.asSharedFlow()

    /*
    * A flag to indicate if all the layers have been loaded on the map
    * */
    private val mapLayersLoaded = MutableStateFlow(false)

    /**
     * Starts from a default WebMapAccessRestrictedDialogState(); outside code sees it through the
     * read-only webMapAccessRestrictedDialogState.
     */
    private val _webMapAccessRestrictedDialogState = MutableStateFlow(WebMapAccessRestrictedDialogState())
    val webMapAccessRestrictedDialogState = _webMapAccessRestrictedDialogState.asStateFlow()

    /**
     * Taken from the holder once at construction, so this field keeps the object the holder
     * exposed at that moment.
     */
    private val topAppBarUiState = topAppBarStateHolder.topAppBarUiState

    /**
     * Init collects identifyQueryResultsFlow, mapLayers and childDomainItems from uiState.value.
     * Those collectors follow the flows of the state object present when init runs.
     */
    val _uiState = MutableStateFlow(
        CommonMapUiState(
            modelToUiEventFlow = modelToUiEventFlow
        )
    )
    val uiState = _uiState.asStateFlow()

    var mapModified = mutableStateOf(false)

    /**
     * Still null when identifyFeaturesHelper is built below, so the helper receives null for it.
     */
    private var identifyQueryResults: Map<String, List<FeatureItem>>? = null

    /**
     * Delegated to Compose state, so reads from composition or snapshot observers are tracked and
     * recomposed on change.
     */
    private var expandableListNavigationRequest by mutableStateOf(false)
    private var featureItemsAddRequest by mutableStateOf<FeatureItem?>(null)

    /**
     * Starts as an empty persistent list. baseMapListState keeps the holder assigned here. Changes
     * to its value reach readers, but assigning a new holder to this var would not.
     */
    var _baseMapListState = mutableStateOf(listOf<BasemapListItem>().toPersistentList())

    val baseMapListState: State<PersistentList<BasemapListItem>> = _baseMapListState

    private val _showBottomSheetInModuleView =
        MutableSharedFlow<BottomSheetContent>()

    val showBottomSheetInModuleView: SharedFlow<BottomSheetContent> =
        _showBottomSheetInModuleView.asSharedFlow()


    private val _canCreateDomainItemFromGISState = MutableStateFlow(false)
    val canCreateDomainItemFromGIS: StateFlow<Boolean> =
        _canCreateDomainItemFromGISState.asStateFlow()

    private val _identifyButtonState = MutableStateFlow(false)
    val identifyButtonState: StateFlow<Boolean> =
        _identifyButtonState.asStateFlow()

    private val _advancedLocateButtonState = MutableStateFlow(false)
    val advancedLocateButtonState: StateFlow<Boolean> =
        _advancedLocateButtonState.asStateFlow()

    /**
     * Starts as BottomSheetContent.None. gisFeatureEventHandler is given updateBottomSheetContent
     * as its bottom sheet callback.
     */
    val _bottomSheetContent = mutableStateOf<BottomSheetContent>(BottomSheetContent.None)
    val bottomSheetContent: State<BottomSheetContent> = _bottomSheetContent

    private var halfExpand = mutableStateOf(false)


    private val _moduleSplitContent = MutableStateFlow<ModuleSplitContent>(ModuleSplitContent.None)
    val moduleSplitContent: StateFlow<ModuleSplitContent> = _moduleSplitContent.asStateFlow()

    /**
     * Starts as Granted until something assigns another LocationPermissionState.
     */
    private val _locationPermissionState = MutableStateFlow<LocationPermissionState>(LocationPermissionState.Granted)
    val locationPermissionState: StateFlow<LocationPermissionState> = _locationPermissionState.asStateFlow()

    /**
     * Null means no discard-changes dialog; a non-null value carries an AddDomainItem content.
     */
    val _discardChangesDialogState = mutableStateOf<BottomSheetContent.AddDomainItem?>(null)
    val discardChangesDialogState: State<BottomSheetContent.AddDomainItem?> = _discardChangesDialogState

    val _progressBarState = mutableStateOf(false)
    val progressBarState: State<Boolean> = _progressBarState

    private val _showProjectDocuments = mutableStateOf(false)
    val showProjectDocuments: State<Boolean> = _showProjectDocuments

    val _attachmentUpdated = mutableStateOf(false)
    val attachmentUpdated: State<Boolean> = _attachmentUpdated

    private var useMetricUnits = mutableStateOf(false)


    private val _performActionOnSelectedFeatures =
        MutableSharedFlow<BottomSheetContent.ConfigurableDomainItemActions>()
    private val performActionOnSelectedFeatures: SharedFlow<BottomSheetContent.ConfigurableDomainItemActions> =
        _performActionOnSelectedFeatures.asSharedFlow()


    /**
     * Receives identifyQueryResults as it is at this point (null) and the value
     * filteredDomainItemList holds during construction. Its onEvent lambda forwards each event to
     * identifyFeaturesEvent.
     */
    private val identifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository = mapRepository,
        globalDataRepository = globalDataRepository,
        identifyQueryResults = identifyQueryResults,
        bottomSheetContent = null,
        filteredDomainItemList = uiState.value.filteredDomainItemList.value,
        onEvent = { event -> identifyFeaturesEvent(event) },
        createDomainItemHelper = createDomainItemHelper
        )

    /**
     * Gets viewModelScope and function references bound to this instance. The handler's coroutines
     * therefore live in this model's scope, and it reports back only through these callbacks.
     */
    private val gisFeatureEventHandler = GisFeatureEventHandler(
        viewModelScope = viewModelScope,
        onBottomSheetContentHandler = ::updateBottomSheetContent,
        onSetExpandableListPartialExpectation = ::setExpandableListPartialExpectation,
        onExpandableListNavigationRequestDelegate = ::onExpandableListNavigationRequest,
        onIdentifyFeatureUIEvents = ::identifyFeaturesEvent,
        onFeatureItemsAddRequestDelegate = ::onFeatureItemsAddRequest
    )

    private val _domainItemIdFlow = MutableStateFlow<Long?>(null)
    val domainItemIdFlow = _domainItemIdFlow.asStateFlow()

    /**
     * The display list starts empty until base map items are assigned.
     */
    private val _baseMapDisplayItemsFlow: MutableStateFlow<List<BasemapListItem>> = MutableStateFlow(
        emptyList())
    private val _selectedBaseMap = MutableSharedFlow<BasemapListItem>()
    private val selectedBaseMap: SharedFlow<BasemapListItem> = _selectedBaseMap.asSharedFlow()
    val baseMapDisplayItemsFlow: StateFlow<List<BasemapListItem>> =
        _baseMapDisplayItemsFlow.asStateFlow()
    /**
     * Public and unbuffered. Init collects it into MapLegendCollector, so an emit suspends until
     * that collector takes the value, and a legend emitted before collection starts is lost.
     */
    val _mapLegend = MutableSharedFlow<String>()

    init {
        // Assigned before any coroutine is launched, so every collector started below sees the
        // initial id.
        _domainItemIdFlow.value = initialDomainItemId

        viewModelScope.launch {
            // combine emits only after both the clear-cache flow and the query flow have emitted
            // once, then pairs their latest values on each new emission. collectLatest cancels
            // unfinished handling of the previous pair when a new one arrives.
            combine(
                assetSearchManager.shouldClearCache,
                assetSearchManager.searchAssetWithQueryFlow,
                SearchResultCombiner()
            ).collectLatest(SearchQueryCollector(this@MapViewModel))
        }

        // Initialize Base Map Config
        viewModelScope.launch {
            // Reading the preference as a flow picks up later selection changes. collectLatest
            // lets a newer selection cancel unfinished work for the previous one.
            UserPrefUtils.getStringPrefFlow("pk_selected_webmap", "").collectLatest(WebMapSelectionCollector(this@MapViewModel))
        }

        viewModelScope.launch {
            // Plain collect handles each classification id to completion before taking the next
            // one.
            GlobalState.currentClassificationIdFlow.collect(ClassificationIdCollector(this@MapViewModel))
        }

        // Observe sync events
        viewModelScope.launch {
            SyncProgress.syncEventFlow.collect(SyncEventCollector(this@MapViewModel))
        }

        // Called synchronously after the launches above; those coroutines may not have started
        // running yet when these calls execute.
        updateWebMaps()
        updateOfflineMapsAreasList()

        viewModelScope.launch {
            // Computed once per view model. The state stays false until the repository answers and
            // is not refreshed here.
            _canCreateDomainItemFromGISState.value =
                domainItemRepository.existsAnyRowWithCompatibleMapLayerId()
        }

        //Collect UI events from MapView and perform actions in the model if any
        viewModelScope.launch {
            uiEventFlow.collect(UiEventCollector(this@MapViewModel))
        }

        viewModelScope.launch {
            // distinctUntilChanged drops a location value equal to the previous one before
            // ExtendedLocationsCollector sees it.
            locationManager.extendedLocationsFlow.distinctUntilChanged().collect(ExtendedLocationsCollector(this@MapViewModel))
        }

        // Whenever state of the filter changes, set the query id map of domain items passed
        // to the map.
        domainItemCountCollectJob = viewModelScope.launch {

            // transformLatest restarts QueryIdTransform for each new query id map and cancels the
            // work for the older map. takeWhile ends the whole collection once TakeWhileCondition
            // returns false. domainItemCountCollectJob holds this Job.
            QueriesRepository.queryIdMap.transformLatest(QueryIdTransform(
                null,
                this@MapViewModel, this)).takeWhile(
                TakeWhileCondition(this)
            ).collect(
                    DomainItemCountCollector(this@MapViewModel)
                )
        }
        // Whenever the identifyQueryResults state value changes, perform actions in the model if
        // any
        viewModelScope.launch {
            // Collects the flow of the uiState value present at this point.
            // IdentifyQueryResultsCollector also receives this coroutine's scope.
            uiState.value.identifyQueryResultsFlow.collect(IdentifyQueryResultsCollector(this@MapViewModel, this))
        }

        viewModelScope.launch {
            // The application id is read once when the coroutine runs. If it is null, no
            // preference flow is collected and nothing here retries.
            val appId = GlobalState.currentApplicationId
            if (appId != null) {
                mapRepository.getUserPreferenceListAsFlow(appId).collect(UserPreferenceCollector(this@MapViewModel))
            }
        }
        viewModelScope.launch {
            _updateCompassStateFlow.distinctUntilChanged().collect(CompassStateCollector(this@MapViewModel))
        }

        viewModelScope.launch {
            // CompassCollector gets every CompassInfo emitted into the private _updateCompassFlow,
            // with no deduplication.
            updateCompassFlow.collect(CompassCollector(this@MapViewModel))
        }

        // Checks whether the current project supports project documents.
        viewModelScope.launch {
            // Evaluated once; showProjectDocuments stays false until the repository answers.
            _showProjectDocuments.value = attachmentRepositoryInterface.supportsProjectDocuments()
        }

        viewModelScope.launch {
            globalMapEventFlow.collect(GlobalMapEventCollector(this@MapViewModel))
        }

        viewModelScope.launch {
            // collectLatest cancels handling of an older layer value when a newer one arrives.
            uiState.value.mapLayers.collectLatest(MapLayersCollector(this@MapViewModel))
        }

        viewModelScope.launch {
            _mapLegend.collect(MapLegendCollector(this@MapViewModel))
        }

        viewModelScope.launch {
            uiState.value.childDomainItems.collectLatest(ChildDomainItemsCollector(this@MapViewModel))
        }
        // These holders are assigned at the end of init, after all coroutines above are launched.
        // Each read-only view wraps the holder created here, starting from default DocumentsState
        // and BarcodeState.
        _documentsUiState = MutableStateFlow(DocumentsState())
        documentsUiState = _documentsUiState.asStateFlow()
        _barcodeUiState = MutableStateFlow(BarcodeState())
        barcodeUiState = _barcodeUiState.asStateFlow()
    }
}
