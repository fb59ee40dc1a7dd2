package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.esri.core.geometry.Geometry
import com.welvavex.data.BasemapItem
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.GlobalState
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueryMap
import com.welvavex.data.repository.getDisplayTextForGeometry
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHolderInterface
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.map.getTiledServiceUrl
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.util.json
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.repository.workflow.ActionType
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.common.SyncProgress
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.theme.draftBadgeBackgroundColor
import com.welvavex.kmp.compose.theme.draftBadgeBorderColor
import com.welvavex.kmp.compose.theme.tertiaryBadgeBackground
import com.welvavex.kmp.compose.theme.tertiaryBadgeText
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.GisFeatureEventHandler
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.FILE_PATH_SEPARATOR
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.documentRoot
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlin.jvm.internal.Ref
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.apps.Application_WebMapConfig
import tables.map.OnlineBaseMapDefinition
import tables.workflow.DomainItemType
import unnamed.tokenStoreForMap

val RELATION_ANY_INTERACTION = "T********"

fun getCacheFileUrl(fileUrl: String): String {
  return if(fileUrl.startsWith("file://")) fileUrl.substring(7) else fileUrl
}


/**
 * The class is open so that the hooks further down, such as identifyGISFeatures, anyInteraction,
 * the graphics updates and registerCompassEventListener, can be replaced. mapHolderInterface is
 * the only dependency that may be null.
 */
open class MapViewModel(
    val mapRepository: MapRepository,
    val locationManager: UnityLocationManagerInterface,
    val domainItemRepository: DomainItemRepositoryInterface,
    internal val domainItemDataHelper: DomainItemDataHelperInterface,
    internal val createDomainItemHelper: CreateDomainItemHelperInterface,
    internal val globalDataRepository: GlobalDataRepositoryInterface,
    internal val workflowRepository: WorkflowRepositoryInterface,
    internal val configurableDomainItemHelperInterface: ConfigurableDomainItemHelperInterface,
    internal val initialDomainItemId: Long?,
    internal val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    internal val dialogDelegate: DomainItemDialogDelegate,
    internal val actionCommand: ExecuteDomainItemActionCommandInterface,
    internal val filterConfigHelper: FilterConfigHelperInterface,
    internal val documentsFileDelegate: DocumentsFileDelegate,
    internal val barcodeDelegate: BarcodeDelegate,
    internal val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    internal val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    internal val snackbarUtil: SnackbarUtil,
    internal val analytics: AnalyticsInterface,
    internal val connectivityUtil: ConnectivityUtil,
    internal val mapHolderInterface: MapHolderInterface?,
    val topAppBarStateHolder: TopAppBarStateHolder,
    val assetSearchManager: SearchManager
) : ViewModel() {

    /**
     * Built from four of the constructor dependencies. handleDialogActions sends each dialog
     * result through this helper.
     */
    internal val actionsDrillDownHelper =
        ActionsDrillDownHelper(createDomainItemHelper, dialogDelegate, domainItemRepository, workflowRepository)
    internal var firstLoadSetInitialExtent = true

    /**
     * onMapEvent emits every MapEvent here, and the MapViewModelEventCollector launched in init
     * handles them. The flow has no replay and no buffer, so an emit suspends until the collector
     * takes the event, and an event emitted while nothing collects is lost.
     */
    val uiEventFlow = MutableSharedFlow<MapEvent>()
    /**
     * Also passed into CommonMapUiState, in read-only form, so the screen state carries the
     * channel for actions sent from the model to the UI.
     */
    internal val _modelToUiEventFlow = MutableSharedFlow<MapActionEvent>()
    val modelToUiEventFlow = _modelToUiEventFlow.asSharedFlow()
    /**
     * This flow is public and mutable, so code outside this class can push compass states.
     * CompassStateSnackbarCollector handles every state emitted here, from init onward.
     */
    val _updateCompassStateFlow = MutableSharedFlow<CompassState>()
    internal val _updateCompassFlow = MutableSharedFlow<CompassInfo>()
    val updateCompassFlow = _updateCompassFlow.asSharedFlow()
    /**
     * The heading starts at 0.0. Because this is a StateFlow, collectors only see a value when it
     * differs from the previous one.
     */
    internal val _compassHeadingFlow = MutableStateFlow(0.0)
    val compassHeadingFlow = _compassHeadingFlow.asStateFlow()
    /**
     * A null value means no snackbar is shown. initWithData sets a warning here, and
     * resetSnackBarState, which close also calls, clears it. The property is declared var, but
     * only its value is changed.
     */
    internal var _snackBarState = MutableStateFlow<SnackbarState?>(null)
    val snackBarState = _snackBarState.asStateFlow()
    internal val _customSnackbarEventFlow = MutableSharedFlow<MapEvent.ShowCustomSnackBar>()
    val customsnackbarEventFlow = _customSnackbarEventFlow.asSharedFlow()
    /**
     * showDeleteOfflineMapCacheDialogAlert emits true or false here. With no replay, a value
     * emitted while nothing collects is lost.
     */
    private val _deleteOfflineMapCacheDialogAlert = MutableSharedFlow<Boolean>()
    val deleteOfflineMapCacheDialogAlert = _deleteOfflineMapCacheDialogAlert.asSharedFlow()
    /**
     * Passes the holder's flow through unchanged. This model keeps no app bar state of its own.
     */
    val topAppBarUiState: StateFlow<TopAppBarState> = topAppBarStateHolder.topAppBarUiState
    /**
     * Holds almost all of the map state. Most code changes the flows and fields inside the current
     * value instead of emitting a new CommonMapUiState. In this class only
     * onClickOfflineMapAreaMoreMenu replaces the value, so that is the only change collectors of
     * uiState itself are notified of.
     */
    internal val _uiState = MutableStateFlow(CommonMapUiState(modelToUiEventFlow = modelToUiEventFlow))
    val uiState = _uiState.asStateFlow()
    /**
     * compareAndAppendGeometry sets this to true. While it is true in draw mode,
     * showExitConfirmationDialog asks before leaving. Nothing in this class sets it back to false.
     */
    var mapModified: MutableState<Boolean> = mutableStateOf(false)

    /**
     * The last identify results, keyed by layer name. Null means nothing has been identified or
     * the results were cleared. getUpdatedIdentifyFeaturesHelper filters these results, and
     * resetIdentifiedFeatures clears them.
     */
    var identifyQueryResults: Map<String, List<FeatureItem>>? = null
    /**
     * Compose state that openIdentifyFeaturesBottomSheet sets to true for the modes that show the
     * sheet on this map. Only resetExpandableNavigationRequest sets it back to false.
     */
    var expandableListNavigationRequest by mutableStateOf(false)
    /**
     * Filled through the addFeatureAddRequest callback passed in onNavigateToFeatureDetailScreen,
     * and cleared by resetFeatureItemsAddRequest.
     */
    var featureItemsAddRequest by mutableStateOf<List<FeatureItem>?>(null)

    /**
     * Starts empty and is replaced as a whole each time updateBasemapList finishes.
     */
    internal var _baseMapListState: MutableState<PersistentList<BasemapListItem>> =
        mutableStateOf(emptyList<BasemapListItem>().toPersistentList())
    val baseMapListState: State<PersistentList<BasemapListItem>> = _baseMapListState
    /**
     * Some modes show identify sheets outside this map's own sheet. For them, the sheet is emitted
     * here instead of being set on _bottomSheetContent, as in the identify sheet openers below.
     */
    internal val _showBottomSheetInModuleView = MutableSharedFlow<BottomSheetContent>()
    val showBottomSheetInModuleView = _showBottomSheetInModuleView.asSharedFlow()
    /**
     * Filled once, in init, from the repository. It stays false until that query returns.
     */
    private val _canCreateDomainItemFromGISState = MutableStateFlow(false)
    val canCreateDomainItemFromGIS = _canCreateDomainItemFromGISState.asStateFlow()
    /**
     * Starts off, and updateIdentifyButtonUiState flips it on each call.
     */
    internal val _identifyButtonState = MutableStateFlow(false)
    val identifyButtonState = _identifyButtonState.asStateFlow()
    /**
     * initCompassNavigation turns this on, and closing the advanced locate sheet turns it off. In
     * locate mode, openMainBottomSheet shows the locate sheet only while it is on.
     */
    private val _advancedLocateButtonState = MutableStateFlow(false)
    val advancedLocateButtonState = _advancedLocateButtonState.asStateFlow()
    /**
     * The sheet this model shows itself. updateBottomSheetState is the setter that runs
     * onBottomSheetClose when the sheet is dismissed. The identify sheet openers assign the value
     * directly, so they skip that handling.
     */
    internal val _bottomSheetContent: MutableState<BottomSheetContent> = mutableStateOf(BottomSheetContent.None)
    val bottomSheetContent: State<BottomSheetContent> = _bottomSheetContent
    internal var domainItemsExtent: MapGeometry? = null
    val halfExpand: MutableState<Boolean> = mutableStateOf(false)

    /**
     * State representing the content of the module split screen.
     */
    internal val _moduleSplitContent = MutableStateFlow<ModuleSplitContent>(ModuleSplitContent.None)

    val moduleSplitContent: StateFlow<ModuleSplitContent> = _moduleSplitContent.asStateFlow()

    /**
     * Starts as NotDetermined and is not changed in this class. initWithData pans to the user's
     * location only when this reads Granted or when the location manager reports
     * isTMMEnabledAndActive.
     */
    private val _locationPermissionState = MutableStateFlow<LocationPermissionState>(LocationPermissionState.NotDetermined)
    val locationPermissionState: StateFlow<LocationPermissionState> = _locationPermissionState.asStateFlow()
    /**
     * Non-null while the discard dialog should be shown. showExitConfirmationDialog fills it, and
     * updateDiscardChangesDialogState can replace or clear it.
     */
    private val _discardChangesDialogState: MutableState<DialogState?> = mutableStateOf(null)

    val discardChangesDialogState: State<DialogState?> = _discardChangesDialogState

    /**
     * identifyFeatures and showProgress turn this on. In this class only hideProgress turns it
     * off.
     */
    internal val _progressBarState: MutableState<Boolean> = mutableStateOf(false)
    val progressBarState: State<Boolean> = _progressBarState

    /**
     * State to show project documents.
     */
    private val _showProjectDocuments: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Filled once, in init, from attachmentRepositoryInterface.supportsProjectDocuments. It stays
     * false until that check returns.
     */
    val showProjectDocuments: State<Boolean> = _showProjectDocuments

    /**
     * Set to true after addNewAttachment stores an entry. Nothing in this class resets it.
     */
    private var _attachmentUpdated: MutableState<Boolean> = mutableStateOf(false)
    val attachmentUpdated: State<Boolean> = _attachmentUpdated

    /**
     * Chooses metric or other units for the accuracy and geometry text that
     * compareAndAppendGeometry shows.
     */
    var useMetricUnits: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Each value pairs a classification id with the features to act on. Both
     * onPerformActionOnSelectedFeatures and updatePerformActionOnSelectedFeatures emit here. There
     * is no replay, so only collectors active at the time of an emit receive the value.
     */
    private var _performActionOnSelectedFeatures:
            MutableSharedFlow<Pair<String, List<FeatureItem>>> =
        MutableSharedFlow()
    internal val performActionOnSelectedFeatures:
            SharedFlow<Pair<String, List<FeatureItem>>> =
        _performActionOnSelectedFeatures.asSharedFlow()

    /**
     * One helper instance is shared by all identify sheets. getUpdatedIdentifyFeaturesHelper
     * refreshes its results and item lists before handing it out, and onBottomSheetClose clears
     * it. Its UI events are sent to onIdentifyFeatureResultsUIEvent.
     */
    var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository = mapRepository,
        globalDataRepository = globalDataRepository,
        identifyQueryResults = null,
        onIdentifyFeaturesEvent = { onIdentifyFeatureResultsUIEvent(it) },
        createDomainItemHelper = createDomainItemHelper,
        creatableClassificationSheetDelegate = creatableClassificationSheetDelegate
    )
    /**
     * The handler calls back into this view model through bound references, and the events it
     * handles run in viewModelScope.
     */
    private val gisFeatureEventHandler = GisFeatureEventHandler(
        viewModelScope, ::onHighlightFeatureOnMap, ::onNavigateToFeatureDetailScreen, ::onBottomSheetExpandState,
        ::onPerformActionOnSelectedFeatures, ::createDomainItemWithFeaturesAction
    )
    /**
     * onCleared cancels this job and waits for it if it has been set. Nothing in this class
     * assigns it.
     */
    private var domainItemCountCollectJob: Job? = null

    /**
     * Currently selected feature item
     */
    internal var featureItem: FeatureItem? = null

    /**
     * Currently in-edit domain item ID
     */
    internal var selectedDomainItemId: Long? = null

    /**
     * The base map choices shown to the user. onBaseMapSearch refills this flow from
     * portalAndDefaultBaseMaps, either as the whole list or filtered by title.
     */
    internal val _baseMapDisplayItemsFlow = MutableStateFlow<List<BaseMapDisplayItem>>(emptyList())

    // Flow for selected base map
    private val _selectedBaseMap = MutableSharedFlow<String>(replay = 1)
    /**
     * Because of replay = 1, a collector that starts late still receives the last choice emitted
     * by updateCurrentBaseMap.
     */
    internal val selectedBaseMap = _selectedBaseMap.asSharedFlow()

    // Observable state
    val baseMapDisplayItemsFlow: StateFlow<List<BaseMapDisplayItem>> = _baseMapDisplayItemsFlow.asStateFlow()

    /**
     * replay = 1 keeps the last legend list for collectors that start late. The one extra buffer
     * slot with DROP_OLDEST means an emit never suspends, and during a burst of emits the older
     * lists are dropped. Null entries are removed before MapLegendCollector sees a list.
     */
    protected val _mapLegend =
        MutableSharedFlow<List<DataResult<LayerLegend>?>>(replay = 1, extraBufferCapacity = 1, BufferOverflow.DROP_OLDEST)

    /** Document-related UI state that can be accessed and modified between the UI and controller. */
    private val _documentsUiState = MutableStateFlow(value = DocumentsState())
    val documentsUiState = _documentsUiState.asStateFlow()

    private val _barcodeUiState = MutableStateFlow(value = BarcodeState())
    val barcodeUiState = _barcodeUiState.asStateFlow()

    // Falls back to the initial domain item while nothing is selected.
    val domainItemId: Long?
        get() = selectedDomainItemId ?: initialDomainItemId

    /**
     * Read from the current uiState on every access, so it always reflects the CommonMapUiState
     * held at that moment.
     */
    private val initialMapActivityValue
        get() = uiState.value.initialMapActivity

    /**
     * Null when no per-selection activity state exists. initSelectedMapActivityState creates one
     * and clearHeaderContent removes it. The setter writes into the current uiState value in
     * place.
     */
    private var selectedMapActivityValue: SelectedMapActivityUiState?
        get() = uiState.value.selectedMapActivity
        set(value) { uiState.value.selectedMapActivity = value }

    /**
     * The pair holds an item id and a flag that is true for a child item, as initDomainItemMap
     * fills it. The value comes from the selected activity when that activity has a pair, and
     * otherwise from the initial activity.
     */
    var defaultHighlightDomainItem: Pair<Long, Boolean>?
        get() = selectedMapActivityValue?.defaultHighlightDomainItem.takeIf { it != null }
            ?: initialMapActivityValue.defaultHighlightDomainItem
        /**
         * Writes to the selected activity only when it already holds a pair. Otherwise the value
         * goes to the initial activity, even if a selected activity exists. For example, a fresh
         * selected activity with a null pair leaves that pair null, and the new value lands on the
         * initial activity.
         */
        private set(value) {
            if (selectedMapActivityValue?.defaultHighlightDomainItem != null) {
                selectedMapActivityValue?.defaultHighlightDomainItem = value
            } else {
                initialMapActivityValue.defaultHighlightDomainItem = value
            }
        }

    /**
     * Uses the same fallback as defaultHighlightDomainItem: the selected activity's header when it
     * is non-null, otherwise the initial activity's header.
     */
    internal var detailsHeader: DetailsHeader?
        get() {
            return selectedMapActivityValue?.header?.value ?: initialMapActivityValue.header.value
        }
        set(value) {
            // Writes to the selected activity only while its header already holds a value. Writing
            // null there clears that header, and after that the next write goes to the initial
            // activity.
            selectedMapActivityValue?.header?.value?.let {
                selectedMapActivityValue?.header?.value = value
            } ?: run {
                initialMapActivityValue.header.value = value
            }
        }
    /**
     * Uses the selected activity's flow whenever a selected activity exists, even when its header
     * is null, unlike the getter above. A collector keeps whichever activity's flow existed when
     * it read this property.
     */
    val detailsHeaderState: StateFlow<DetailsHeader?>
        get() {
            return selectedMapActivityValue?.header?.asStateFlow()
                ?: initialMapActivityValue.header.asStateFlow()
        }

    /**
     * Each launch returns immediately. The collectors run until viewModelScope is cancelled, and
     * none of them waits for another.
     */
    init {
        viewModelScope.launch {
            // Every change of the selected webmap preference reloads the web maps, and the map when
            // another one is chosen. collectLatest abandons a reload still in progress when a newer
            // value arrives.
            UserPrefUtils.getStringPrefFlow("pk_selected_webmap", "")
                .collectLatest {
                    updateWebMaps()
                    WebMapIdHandler(this@MapViewModel).handle(it)
                }
        }

        // Runs alongside the preference collector above, which calls updateWebMaps again for each
        // preference value it receives.
        updateWebMaps()
        // Starts collecting the offline map areas; see updateOfflineMapsAreasList.
        updateOfflineMapsAreasList()

        viewModelScope.launch {
            // Whether any domain item row has a map layer id compatible with the GIS map
            _canCreateDomainItemFromGISState.value = domainItemRepository.existsAnyRowWithCompatibleMapLayerId()
        }

        viewModelScope.launch {
            // Results that identifyFeatures emits to identifyQueryResultsFlow go to
            // IdentifyQueryResultsCollector, which also receives the scope of this coroutine.
            uiState.value.identifyQueryResultsFlow.collect(IdentifyQueryResultsCollector(this@MapViewModel, this))
        }

        // Each flow below is collected in its own coroutine, so none can hold back another.
        viewModelScope.launch { uiEventFlow.collect(MapViewModelEventCollector(this@MapViewModel)) }
        // globalMapEventFlow lives in the companion object, so every MapViewModel instance
        // collects the same events.
        viewModelScope.launch { globalMapEventFlow.collect(GlobalMapEventCollector(this@MapViewModel)) }
        viewModelScope.launch { updateCompassFlow.collect(CompassInfoCollector(this@MapViewModel)) }
        viewModelScope.launch { _updateCompassStateFlow.collect(CompassStateSnackbarCollector(this@MapViewModel)) }
        // A new MapLegendCollector is created for each legend list, and null entries are removed
        // before it is called.
        viewModelScope.launch { _mapLegend.collect { MapLegendCollector(this@MapViewModel).emit(it.filterNotNull()) } }
        // The user's layer choices are applied to the map as they change; each new layer list refilters the records.
        viewModelScope.launch {
            // When there is no current application id, nothing is collected and this coroutine
            // ends immediately.
            GlobalState.currentApplicationId?.let { mapRepository.getUserPreferenceListAsFlow(it).collect(MapLayersCollector(this@MapViewModel)) }
        }
        // collectLatest stops handling a layer list as soon as a newer list arrives.
        viewModelScope.launch { uiState.value.mapLayers.collectLatest { MapLayersSelectionHandler(this@MapViewModel).handle(it) } }
        // The module's records, as the list has them, fill the map's record layers (their graphics). Dispatched,
        // not run at once: built on the UI thread, the map would otherwise draw them before the platform map's
        // own state is made (its constructor has not run yet).
        viewModelScope.launch(Dispatchers.Main) { DomainItemsLatestTransform(this@MapViewModel, this)(DomainItemListCollector(this@MapViewModel), QueryMap()) }
        // A config sync that ends while the map is open brings the module's web maps.
        viewModelScope.launch { SyncProgress.syncEventFlow.collect(MapSyncStatusCollector(this@MapViewModel)) }

        viewModelScope.launch {
            // Until this check returns, showProjectDocuments stays false.
            _showProjectDocuments.value = attachmentRepositoryInterface.supportsProjectDocuments()
        }

    }

    companion object {
        private const val LOG_PREFIX = "MapViewModel"

        /**
         * A single flow shared by the whole process. It has no replay, so an event emitted while
         * no MapViewModel is collecting is dropped.
         */
        val globalMapEventFlow = MutableSharedFlow<GlobalMapEvent>()
        // A JVM name of its own: the property's getter already takes getGlobalMapEventFlow.
        @JvmName("globalMapEventFlowOf")
        fun getGlobalMapEventFlow(): MutableSharedFlow<GlobalMapEvent> {
            return globalMapEventFlow
        }
    }

    /**
     * Launched in viewModelScope so callers do not have to suspend. The emit waits for any current
     * collectors.
     */
    internal fun showDeleteOfflineMapCacheDialogAlert(show: Boolean) {
        viewModelScope.launch {
            _deleteOfflineMapCacheDialogAlert.emit(show)
        }
    }

    /**
     * Puts a fresh selected activity into the current uiState, replacing any earlier one, and
     * returns it. From then on the header and highlight accessors read this activity first. The !!
     * holds because the setter has just stored a non-null value.
     */
    fun initSelectedMapActivityState(): SelectedMapActivityUiState {
        selectedMapActivityValue = SelectedMapActivityUiState()
        return selectedMapActivityValue!!
    }

    // Navigates to the advanced locate view for the selected GIS feature, or warns
    // when the feature has no geometry.
    fun onAdvancedLocate(onNavigate: (String) -> Unit) {
        val gisAssetModel: GisAssetModel? = _uiState.value.gisAssetModel
        val gisFeatureId = gisAssetModel?.featureId
        val gisFeatureGeometry = gisAssetModel?.geometry
        // The warning is shown whenever the geometry is missing; otherwise the navigation branch
        // runs.
        if (gisFeatureGeometry == null) {
            onMapEvent(
                MapEvent.ShowSnackBar(
                    SharedRes.strings.missing_destination_geometry.text(),
                    SnackbarType.WARNING
                )
            )
        } else {
            // Builds the route /gis-feature-advance-locate-map-view with the feature id and its
            // geometry string as query parameters.
            onNavigate(
                "/gis-feature-advance-locate-map-view"
                    .addQueryParamToRoutePath("gisFeatureId", gisFeatureId.toString())
                    .addQueryParamToRoutePath("gisFeatureGeometry", gisFeatureGeometry!!)
            )
        }
    }

    // When there is no connection, opens the downloaded offline area of the selected web map.
    suspend fun setOfflineMapWhenOffline() {
        // Reads the connection state once. When online, nothing happens. When offline, the first
        // downloaded area whose webMapId matches the selected web map is opened. If no such area
        // exists, the map is left unchanged.
        val isOnline = connectivityUtil.isConnected().value
        if (!isOnline) {
            val selectedWebMapUiState = _uiState.value.selectedWebMapUiState.value
            val webMapId = selectedWebMapUiState?.selectedWebMapId
            val selectedOfflineMap =
                getOfflineMapsAreasList().find { it.downloaded && it.webMapId == webMapId }
            selectedOfflineMap?.portalItemId?.let { portalItemId ->
                onClickOfflineMapArea(portalItemId)
            }
        }
    }

    /**
     * Decides what the map loads and emits that choice as a SelectedWebMapUiState. The checks run
     * in order. With no web maps at all, the result is DEFAULT_ONLINE. A blank or stale saved id
     * falls back to the first web map, and that id is saved. A web map with a clientId but no
     * access token gives DEFAULT_ONLINE with no web map id. Otherwise, a downloaded offline area
     * gives OFFLINE_WEBMAP, and every other case gives WEBMAP.
     */
    suspend fun setOrUpdateMapDatasource() {
        // A null token store or token counts as not logged in at the clientId check further down.
        val accessToken = mapRepository.credentials.tokenStoreForMap()?.accessToken

        val webMaps = mapRepository.getWebMaps()

        info("MAPS: ${webMaps.size} web maps found. " +
            "First: ${webMaps.firstOrNull()?.webmapid} - ${webMaps.firstOrNull()?.title}")

        // Get the user's selected web map from preferences
        var selectedWebMapId = UserPrefUtils.getStringPref("pk_selected_webmap")
        // A blank saved id means nothing has been chosen yet, so the first configured web map is
        // taken and saved.
        if (selectedWebMapId.isBlank()) {
            // If no pref saved, default to first webmap from config if available
            val firstWebMap = webMaps.firstOrNull()
            if (firstWebMap == null) {
                info("MAPS: No web maps configured, using default online map data source.")
                _uiState.value.selectedWebMapUiState.emit(
                    SelectedWebMapUiState(
                        mapDataSource = MapDataSource.DEFAULT_ONLINE
                    )
                )
                return
            } else {
                // Saved, so later reads of the preference return this choice instead of a blank
                // value.
                selectedWebMapId = firstWebMap.webmapid!!
                // Save the default selection
                UserPrefUtils.setPref("pk_selected_webmap", selectedWebMapId)
            }
        }

        // Verify the selected webmap still exists in the current app's configuration
        if (webMaps.none { it.webmapid == selectedWebMapId }) {
            // A saved id that is no longer in the app's list falls back the same way. For example,
            // saved "a" with the list [b, c] becomes "b" and is saved. An empty list leaves the
            // default online map.
            val firstWebMap = webMaps.firstOrNull()
            if (firstWebMap == null) {
                info("MAPS: App has no configured web maps, using default online map data source.")
                _uiState.value.selectedWebMapUiState.emit(
                    SelectedWebMapUiState(
                        mapDataSource = MapDataSource.DEFAULT_ONLINE
                    )
                )
                return
            }

            info("MAPS: User saved web map is not present in current app, falling back to first webmap instead. " +
                    "Saved: selectedWebMapId: $selectedWebMapId, first webmap: ${firstWebMap.webmapid}")
            selectedWebMapId = firstWebMap.webmapid!!
            UserPrefUtils.setPref("pk_selected_webmap", selectedWebMapId)
        }

        info("MAPS: Selected web map ID: $selectedWebMapId")

        // Get the selected web map's config
        val applicationWebmapconfig = webMaps.find { it.webmapid == selectedWebMapId }

        info("MAPS: applicationWebmapconfig: $applicationWebmapconfig")

        // clientId marks a web map that needs a login. When clientId is set and there is no token,
        // the default online map is emitted instead.
        val selectedWebMapPortalUrl = applicationWebmapconfig?.portalurl
        val clientId = applicationWebmapconfig?.clientId
        // If not logged in, emit default online map data source
        if (clientId != null && accessToken.isNullOrEmpty()) {
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(
                    null,
                    mapDataSource = MapDataSource.DEFAULT_ONLINE
                )
            )
            return
        }

        if (webMaps.isEmpty()) {
            // If no web maps configured, emit the default online map data source
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(
                    mapDataSource = MapDataSource.DEFAULT_ONLINE
                )
            )
            return
        }

        // When the map helper reports no offline maps for this web map, the saved area is ignored
        // and WEBMAP is emitted.
        val hasOfflineMaps = mapRepository.mapHelperInterface.areOfflineMapsAvailableForWebMap(selectedWebMapId)

        // Now check if there are selected offline map areas for the selected web map
        val selectedOfflineMapAreaId =
            UserPrefUtils.getStringPref("pk_selected_offline_map_area", "")

        val offlineAreas = getOfflineMapsAreasList()

        // Only downloaded areas qualify: the saved area ID wins if that area is downloaded,
        // otherwise the first downloaded area of the selected web map is used.
        val selectedOfflineMapArea = offlineAreas.filter {
            // For example, saved area "p2" that is not downloaded, with areas [p1 downloaded for
            // this web map, p2], gives p1. An area that is not downloaded is never chosen.
            it.portalItemId == selectedOfflineMapAreaId
        }.firstOrNull { it.downloaded } ?: offlineAreas.firstOrNull { it.downloaded && it.webMapId == selectedWebMapId }

        // WEBMAP carries no area id. OFFLINE_WEBMAP adds the chosen area's portalItemId as its
        // last argument.
        if (!hasOfflineMaps || selectedOfflineMapArea == null) {
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(
                    selectedWebMapId,
                    applicationWebmapconfig?.title,
                    MapDataSource.WEBMAP,
                    selectedWebMapPortalUrl
                )
            )
        } else {
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(
                    selectedWebMapId,
                    applicationWebmapconfig?.title,
                    MapDataSource.OFFLINE_WEBMAP,
                    selectedWebMapPortalUrl,
                    selectedOfflineMapArea.portalItemId
                )
            )
        }
    }

    /**
     * The emit runs in viewModelScope, so callers need not be suspending. The emit itself suspends
     * until the collector started in init takes the event.
     */
    fun onMapEvent(mapEvent: MapEvent) {
        viewModelScope.launch {
            uiEventFlow.emit(mapEvent)
        }
    }

    /**
     * Asks for confirmation only in draw mode after changes were made. Otherwise onBack runs at
     * once. On the dialog path, onBack is not called here; only the dialog state is published.
     */
    fun showExitConfirmationDialog(onBack: () -> Unit) {
        if (uiState.value.mapMode.value == MapMode.DRAW_MODE && mapModified.value) {
            val dialogState = DialogState(
                tag = DialogTag.DISCARD_SELECT_GEOMETRY_CHANGES,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                dialogTitle = text(SharedRes.strings.discard_changes),
                positiveButtonText = text(SharedRes.strings.discard),
                negativeButtonText = text(SharedRes.strings.cancel),
                textContent = text(SharedRes.strings.discard_selected_geometry_message)
            )
            updateDiscardChangesDialogState(dialogState)
        } else {
            onBack()
        }
    }

    /**
     * The saved basemap layer comes first. With none saved, the repository's default layer id is
     * used, and if that is missing too, a null id is passed on.
     */
    internal fun updateBasemapList() {
        viewModelScope.launch {
            val selectedBasemapLayerId = mapRepository.getAlreadySelectedBasemapValue()
            val mapLayerId = selectedBasemapLayerId ?: mapRepository.defaultBaseMapLayerDomainModel?.id
            val basemapListItems = mapRepository.getBasemapListItems(mapLayerId)
            _baseMapListState.value = basemapListItems.toPersistentList()
        }
    }

    suspend fun updateBasemap() {
        // This runs in viewModelScope on Dispatchers.Default, so the function returns without
        // waiting for the emit, and the work ends with the view model.
        viewModelScope.launch(Dispatchers.Default) {
            var basemapModel = createBasemapInfo()
            // When createBasemapInfo finds no definition, a fixed online street map definition is
            // used. Its values go to OnlineBaseMapDefinition by position.
            if (basemapModel.basemapDefinition == null) {
                info("No basemap definition provided for map screen. Defaulting to World Street Map.")
                basemapModel = basemapModel.copy(
                    basemapDefinition = OnlineBaseMapDefinition(
                        "https://server.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer",
                        3857L,
                        "meters",
                        0.0,
                        0.0,
                        -2.0037507067161843E7,
                        -1.99718688804086E7,
                        2.0037507067161843E7,
                        1.9971868880408484E7,
                        "World Street Map",
                        "Esri",
                        "Sources: Esri, HERE, Garmin, USGS, Intermap, INCREMENT P, NRCan, Esri Japan, METI, Esri China (Hong Kong), Esri Korea, Esri (Thailand), NGCC, (c) OpenStreetMap contributors, and the GIS User Community",
                        1L,
                        null,
                        null
                    )
                )
            }
            info("UpdateBasemap called")
            // Basemaps served from local files are flagged as offline
            basemapModel = if (basemapModel.basemapDefinition?.basemapurl?.startsWith("file://") == true) {
                basemapModel.copy(isOffline = true)
            } else {
                basemapModel.copy(isOffline = false)
            }
            // Emitted to basemapModelFlow. The next createBasemapInfo call reads this back as the
            // previous basemap.
            uiState.value.basemapModelFlow.emit(basemapModel)
        }
    }

    /**
     * Resolves the basemap in three steps. First, the saved layer id, if it is numeric and found
     * among the module's layer selections, is looked up as an online definition. If that gives no
     * definition, the last emitted basemap is reused. If there is none, the repository's default
     * layer is looked up. The result can still lack a definition, which updateBasemap then fills.
     */
    private suspend fun createBasemapInfo(): BasemapItem {
        val selectedMapLayerId = mapRepository.getAlreadySelectedBasemapValue() ?: ""
        // Only numeric ids are looked up. For example, "42" is looked up, while "" or "abc" give
        // no selection.
        val basemapLayerSelection = if (selectedMapLayerId.toLongOrNull() != null) {
            mapRepository.moduleMapLayerSelections.firstOrNull { it.maplayer?.id == selectedMapLayerId }
        } else {
            null
        }
        val previousBaseLayerModel = uiState.value.basemapModelFlow.value
        // The item keeps the saved id even when no definition is found for it.
        var basemapModel = BasemapItem(selectedMapLayerId)
        if (basemapLayerSelection != null) {
            val tiledServiceUrl = basemapLayerSelection.maplayer?.getTiledServiceUrl() ?: ""
            val baseMapDefinition = mapRepository.queryOnlineBasemapDefinition(tiledServiceUrl = tiledServiceUrl)
            basemapModel = basemapModel.copy(
                basemapDefinition = baseMapDefinition,
                baseMapLayer = basemapLayerSelection.maplayer
            )
            // Only logs a warning. The fallbacks below apply only when the definition itself is
            // null, so an item with a definition but no layer is kept as it is.
            if (basemapModel.basemapDefinition == null || basemapModel.baseMapLayer == null) {
                warn(
                    "MapLayer ID ${basemapLayerSelection.id} does not exist for module " +
                        "${GlobalState.currentApplicationId}. Using default basemap instead."
                )
            }
        }
        if (basemapModel.basemapDefinition == null) {
            // The previous basemap replaces the whole item, including its id, so the saved id set
            // above is dropped.
            if (previousBaseLayerModel != null) {
                basemapModel = previousBaseLayerModel
            } else {
                val defaultBaseMapLayerDomainModel = mapRepository.defaultBaseMapLayerDomainModel
                if (defaultBaseMapLayerDomainModel != null) {
                    val tiledServiceUrl = defaultBaseMapLayerDomainModel.getTiledServiceUrl() ?: ""
                    val baseMapDefinition = mapRepository.queryOnlineBasemapDefinition(tiledServiceUrl = tiledServiceUrl)
                    // The item takes the default layer's id. If the default layer is also missing,
                    // the item keeps the saved id and has no definition.
                    basemapModel = BasemapItem(
                        defaultBaseMapLayerDomainModel.id,
                        baseMapDefinition,
                        defaultBaseMapLayerDomainModel
                    )
                }
            }
        }
        return basemapModel
    }

    /**
     * Keeps a layer entry whole when any of its items matches. With a type, matching means items
     * of that type; with null, any non-GIS item. A layer that mixes GIS and domain items passes
     * both filters with all of its items.
     */
    private fun getFeatureItemsForType(
        featureType: FeatureType?,
        featureItemMap: Map<String, List<FeatureItem>>?
    ): Map<String, List<FeatureItem>>? {
        if (featureItemMap == null) return null
        return if (featureType != null) {
            featureItemMap.filter { (_, value) ->
                value.any { it.featureType == featureType }
            }
        } else {
            featureItemMap.filter { (_, value) ->
                value.any { it.featureType != FeatureType.GISFEATURE }
            }
        }
    }

    /**
     * Builds the counts for the type picker, GIS first and then domain items under a null type,
     * each only when present. Counts add up the full lists of matching layers. For {A:[gis,gis],
     * B:[domain]} the result is [GIS 2, null 1], and a mixed layer is counted under both types.
     */
    internal fun splitFeatureItemsByType(featureItemMap: Map<String, List<FeatureItem>>): List<FeatureTypeData> {
        val gisFeatures = featureItemMap.filter { it.value.any { it.featureType == FeatureType.GISFEATURE } }
        val domainFeatures = featureItemMap.filter { it.value.any { it.featureType != FeatureType.GISFEATURE } }

        val featuresTypes = mutableListOf<FeatureTypeData>()

        val gisCount = gisFeatures.takeIf { it.isNotEmpty() }?.values?.sumOf { it.size }
        val domainCount = domainFeatures.takeIf { it.isNotEmpty() }?.values?.sumOf { it.size }

        // Add GIS Features first if present
        gisCount?.let { count ->
            featuresTypes.add(
                FeatureTypeData(
                    type = FeatureType.GISFEATURE,
                    count = count
                )
            )
        }

        // Add Domain Items second if present
        domainCount?.let { count ->
            featuresTypes.add(
                FeatureTypeData(
                    type = null,
                    count = count
                )
            )
        }
        return featuresTypes.toPersistentList()
    }

    /**
     * Runs an identify over area and emits the results to identifyQueryResultsFlow. Domain-item
     * and associated-assets modes check only child domain items. Every other mode merges GIS
     * filter hits (in GIS filter mode only), GIS features from identifyGISFeatures, and visible
     * local domain items. The progress bar is switched on here.
     */
    internal suspend fun identifyFeatures(
        area: MapGeometry,
        currentScale: Double
    ) {
        var localDomainItems = mapOf<String, List<FeatureItem>>()

        _progressBarState.value = true

        when {
            uiState.value.mapMode.value == MapMode.DOMAIN_ITEM_MAP_MODE
                    || uiState.value.mapMode.value == MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                localDomainItems = identifyChildDomainItems(area)
                uiState.value.identifyQueryResultsFlow.emit(localDomainItems)
            }

            else -> {
                val gisFilterResults = if (uiState.value.mapMode.value == MapMode.GIS_FILTER_MAP_MODE) {
                    identifyGISFilterFeatures(area)
                } else emptyMap()

                val gisFeatureResults = identifyGISFeatures(area, currentScale)

                // Merge example: for layer "Pipes" with filter hits [1,2] and feature hits [2,3],
                // the merged list is [1,2,3], keeping the first occurrence of each feature id.
                info("identifyFeatures: GIS Filter Results: ${gisFilterResults.keys}, GIS Feature Results: ${gisFeatureResults.keys}")
                // Merge both result maps, dropping duplicate features per layer
                val mergedGisResults = gisFilterResults.keys.plus(gisFeatureResults.keys)
                    .associateWith {
                        (gisFilterResults[it].orEmpty() + gisFeatureResults[it].orEmpty()).distinctBy { it.featureId }
                    }

                // Map addition means a local layer whose name equals a GIS layer's name replaces
                // that GIS entry instead of merging with it.
                localDomainItems = identifyLocalFeatures(area)
                val featureResults = mergedGisResults + localDomainItems

                uiState.value.identifyQueryResultsFlow.emit(featureResults)
            }
        }
    }

    /**
     * Projects each saved-query feature into area's spatial reference and tests it against area,
     * then groups the hits by layer name. Hits without a layer name are dropped, and with no hits
     * an empty map is returned. Unless anyInteraction is overridden, every saved-query feature
     * counts as a hit.
     */
    private suspend fun identifyGISFilterFeatures(
        area: MapGeometry
    ): Map<String, MutableList<FeatureItem>> {

        var queryResults: MutableMap<String, MutableList<FeatureItem>> = mutableMapOf()
        var identifiedGisFilterItems = mutableListOf<FeatureItem>()

        val savedQueryFeatureListItems: List<FeatureItem> =
            uiState.value.savedQueriesFeaturesFlow.value

        for (savedQueryFeatureListItem in savedQueryFeatureListItems) {
            val geometry = mapRepository.getMapHelperInterface()
                .project(savedQueryFeatureListItem.mapGeometry, area.spatialReference)
            if (anyInteraction(area, geometry)) {
                identifiedGisFilterItems.add(savedQueryFeatureListItem)
            }
        }
        if (identifiedGisFilterItems.isNotEmpty()) {
            identifiedGisFilterItems =
                identifiedGisFilterItems.filter { it.layerName != null }.toMutableList()
            queryResults =
                identifiedGisFilterItems.groupBy { it.layerName!! }
                    .mapValues { it.value.toMutableList() }
                    .toMutableMap()
        }

        return queryResults
    }

    /**
     * Works on uiState.childDomainItems, which is keyed by attribute id. Each key is replaced by
     * its attribute alias when the repository has one, and items without geometry are skipped. The
     * hits are then converted to FeatureItems, and layers with no hits are left out. When two
     * attribute ids share an alias, the later list replaces the earlier one.
     */
    private suspend fun identifyChildDomainItems(area: MapGeometry): Map<String, List<FeatureItem>> {
        // First gather the child domain items whose geometry interacts with the selected area, grouped by layer
        val identifiedChildDomainItems = mutableMapOf<String, MutableList<DomainItemDisplayItem>>()
        uiState.value.childDomainItems.value?.forEach { entry ->
            val identifiedItems = mutableListOf<DomainItemDisplayItem>()
            val layerName = getLayerName(entry.key)
            entry.value.forEach { di ->
                di.domainItem.geometry?.let {
                    // The stored geometry is JSON text. It is parsed and projected into area's
                    // spatial reference before the interaction test.
                    val domainItemGeometry = MapGeometry.parseJsonGeometry(it)
                    val projectedDomainItemGeometry = mapRepository.mapHelperInterface.project(domainItemGeometry, area.spatialReference)
                    if (anyInteraction(area, projectedDomainItemGeometry)) {
                        identifiedItems.add(di)
                    }
                }
            }
            identifiedChildDomainItems[layerName ?: entry.key] = identifiedItems
        }
        val identifiedFeatureItems = mutableMapOf<String, List<FeatureItem>>()
        if (identifiedChildDomainItems.isNotEmpty()) {
            identifiedChildDomainItems.forEach { entry ->
                if (identifiedChildDomainItems.values.isNotEmpty()) {
                    val featureItems = entry.value.map { displayItem ->
                        // GeoServices items are described by their display type, all others by their
                        // domainItemType description, falling back to the domainItemType_id
                        if (displayItem.domainItem.relateditemtype?.startsWith("GeoServices") == true) {
                            // Typed CHILDDOMAINITEM and titled by displayname, or "" when that is
                            // null.
                            FeatureItem(
                                featureId = displayItem.domainItem.internalid.toString(),
                                layerName = entry.key,
                                featureType = FeatureType.CHILDDOMAINITEM,
                                description = displayItem.domainItem.displaytype.orEmpty(),
                                title = displayItem.domainItem.displayname
                                    ?: "",
                                geometry = displayItem.domainItem.geometry?.let {
                                    MapGeometry.parseJsonGeometry(
                                        it
                                    )
                                },
                            )
                        } else {
                            // Typed DOMAINITEM and titled by externalid, or "" when that is null.
                            FeatureItem(
                                featureId = displayItem.domainItem.internalid.toString(),
                                layerName = entry.key,
                                description = mapRepository.configCacheInterface.domainItemTypeCache.get(
                                    displayItem.domainItem.domainitemtype_id
                                )?.description
                                    ?: displayItem.domainItem.domainitemtype_id,
                                title = displayItem.domainItem.externalid ?: "",
                                geometry = displayItem.domainItem.geometry?.let {
                                    MapGeometry.parseJsonGeometry(
                                        it
                                    )
                                },
                                featureType = FeatureType.DOMAINITEM,
                            )
                        }
                    }
                    // Layers in which every item missed the area end up empty and are not added to
                    // the result.
                    if (featureItems.isNotEmpty()) {
                        identifiedFeatureItems[entry.key] = featureItems
                    }
                }
            }
        }
        return identifiedFeatureItems
    }

    /**
     * Returns null when the repository has no alias. The caller then keeps the attribute id as the
     * layer key.
     */
    private fun getLayerName(attributeId: String): String? {
        return domainItemRepository.getAttributeAliasNameForAttributeId(attributeId)
    }

    /**
     * Based on user selection, find the FeatureItem, at any depth of relatedFeatureItems, whose featureId and layer name match navFeatureItem.
     * Will look for any FeatureItem with a matching featureId, regardless of the FeatureItem's parent featureId, if the parentFeatureId arg is null.
     * Will look for a FeatureItem with a matching featureId and a matching parentFeatureId and parent layer name, if the parentFeatureId arg is not null.
     * */
    fun findFeatureItemForFeatureId(
        navFeatureItem: NavFeatureItem,
        featureItemList: List<FeatureItem>?,
        parentFeatureId: String? = null,
        parentLayerName: String? = null,
    ): FeatureItem? {
        if (featureItemList == null) return null
        for (item in featureItemList) {
            val match = item.takeIf {
                it.featureId == navFeatureItem.featureId && it.layerName == navFeatureItem.featureLayerName
            }
            // A match on id and layer with the wrong parent does not end the search. Its related
            // items are searched next, depth first, before the following sibling.
            if (match != null && (parentFeatureId == null || (match.parentFeatureId == parentFeatureId && match.parentFeatureLayerName == parentLayerName))) {
                return match
            }
            // Recurses into relatedFeatureItems with the same parent filter, so a deeper match can
            // be returned when the top level had none.
            val related = findFeatureItemForFeatureId(
                navFeatureItem = navFeatureItem,
                featureItemList = item.relatedFeatureItems.toList(),
                parentFeatureId = parentFeatureId,
                parentLayerName = parentLayerName,
            )
            if (related != null) return related
        }
        return null
    }

    /**
     * Open hook that returns an empty map here, so only filter hits and local items reach the
     * identify results.
     */
    open suspend fun identifyGISFeatures(
        area: MapGeometry,
        currentScale: Double
    ): Map<String, List<FeatureItem>> {
        return mutableMapOf<String, List<FeatureItem>>()
    }

    /**
     * Open hook that treats every geometry here, including null, as interacting with area. Unless
     * it is overridden, the identify methods keep every candidate they test.
     */
    open suspend fun anyInteraction(area: MapGeometry, target: MapGeometry?): Boolean {
        return true
    }

    // Collects the visible domain items that interact with the given area and groups them,
    // as feature items, by the alias of their classification.
    private suspend fun identifyLocalFeatures(area: MapGeometry): Map<String, List<FeatureItem>> {
        val identifiedDomainItems = mutableListOf<DomainItemListItem>()
        val queryResults = mutableMapOf<String, List<FeatureItem>>()
        // When filteredDomainItemList is null, nothing is tested and an empty map is returned.
        uiState.value.filteredDomainItemList.value?.let { domainItemListItems ->
            domainItemListItems.forEach { domainItemListItem ->
                val geometry = mapRepository.mapHelperInterface
                    .project(MapGeometry.parseJsonGeometry(domainItemListItem.geometry), area.spatialReference)
                val isAnyInteraction = anyInteraction(area, geometry)
                // With a GIS filter selected, an item counts only if its classification's map
                // layer is searchable in gisFilterMapLayers, and a missing layer counts as not
                // searchable. Without a GIS filter, the repository's includeDomainItem decides.
                if (mapRepository.isGisFilterSelected()) {
                    val mapLayerId = mapRepository.getMapLayerId(domainItemListItem.classificationId)
                    val isLayerSearchable =
                        uiState.value.gisFilterMapLayers.value?.get(mapLayerId)?.isSearchable ?: false
                    if (isLayerSearchable && isAnyInteraction) {
                        identifiedDomainItems.add(domainItemListItem)
                    }
                } else if (mapRepository.includeDomainItem(domainItemListItem) && isAnyInteraction) {
                    identifiedDomainItems.add(domainItemListItem)
                }
            }
        }
        if (identifiedDomainItems.isNotEmpty()) {
            // Grouped by classification id. A null id is looked up in the classification cache as
            // "".
            val domainItemsByClassification = identifiedDomainItems.groupBy { it.classificationId }
            domainItemsByClassification.keys.forEach { key ->
                val classification =
                    mapRepository.configCacheInterface.domainItemClassificationCache[key.orEmpty()]?.alias
                val featureItems = domainItemsByClassification[key]?.map { domainItemListItem ->
                    val domainItemType = mapRepository.configCacheInterface
                        .domainItemTypeCache[domainItemListItem.domainItemTypeId]?.description
                    FeatureItem(
                        featureId = domainItemListItem.id.toString(),
                        layerName = classification,
                        description = domainItemType ?: domainItemListItem.domainItemTypeId,
                        displayValue = domainItemListItem.title,
                        title = domainItemListItem.title,
                        geometry = MapGeometry.parseJsonGeometry(domainItemListItem.geometry),
                        featureType = FeatureType.DOMAINITEM,
                        isDraft = domainItemListItem.isDraft,
                    )
                }
                // A classification without an alias is dropped together with all of its items.
                if (!featureItems.isNullOrEmpty() && classification != null) {
                    queryResults[classification] = featureItems
                }
            }
        }
        return queryResults
    }

    /**
     * Puts the map into draw mode to collect a geometry of collectGeometryType, optionally seeded
     * from selectedGeometry, which is position metadata text. It then opens the collect sheet and,
     * when location is available, pans to the user's location. A non-empty selectedGeometry
     * replaces drawingGeometryWithMetadata, so this belongs before any drawing starts.
     */
    fun initWithData(
        collectGeometryType: Geometry.Type,
        selectedGeometry: String?,
        collectGeometryTitle: String?,
        isDisableDigitization: Boolean,
    ) {
        uiState.value.collectGeometryType = collectGeometryType
        selectedGeometry?.let {
            if (it.isNotEmpty()) {
                // The original metadata is kept separate from the drawing copy, so edits to the
                // drawing leave it untouched.
                uiState.value.originalMetaData = PositionMetaData.parseMetadata(selectedGeometry)
                uiState.value.let { state ->
                    state.drawingGeometryWithMetadata = PositionMetaData().apply {
                        // For a point, or when the parsed metadata has no geometry, drawing starts
                        // from empty metadata. Editing a point therefore always starts with no
                        // points drawn.
                        if (uiState.value.originalMetaData?.geometry != null && uiState.value.collectGeometryType != Geometry.Type.Point) {
                            // The positions are copied, and the geometry follows from them.
                            data.addAll(uiState.value.originalMetaData?.data.orEmpty())
                        }
                    }
                }
            }
        }
        uiState.value.collectGeometryTitle = collectGeometryTitle
        uiState.value.isDisableDigitization.value = isDisableDigitization

        _uiState.value.mapMode.update { MapMode.DRAW_MODE }
        // Only a point collection with digitization allowed enables Add Location right away. Lines
        // and polygons wait until enough points exist; see shouldEnableAddLocationButton.
        if (collectGeometryType == Geometry.Type.Point && !isDisableDigitization) {
            uiState.value.enableAddLocation.value = true
        }
        if (uiState.value.isDisableDigitization.value) {
            info("MapViewModel - Digitization is disabled")
            _snackBarState.update { SnackbarState(message = SharedRes.strings.digitization_disabled, type = SnackbarType.WARNING) }
        }
        onMapEvent(MapEvent.OpenCollectFeatureBottomSheet)
        // Pans to the user's location when permission is granted or the location manager reports
        // isTMMEnabledAndActive; otherwise the pan mode is left unchanged.
        if (locationPermissionState.value == LocationPermissionState.Granted || locationManager.isTMMEnabledAndActive()) {
            _uiState.value.panToLocationMode.update { PanToLocationMode.PAN_TO_LOCATION }
        }
    }

    /**
     * Switches to advanced locate mode, follows the user's location and turns the locate button on
     * before calling openMainBottomSheet. That method shows the locate sheet only while the button
     * state is on, so calling it first would open no sheet.
     */
    fun initCompassNavigation(destinationGeometry: MapGeometry?) {
        _uiState.value.mapMode.update { MapMode.ADVANCE_LOCATE_MODE }
        _uiState.value.panToLocationMode.update { PanToLocationMode.PAN_TO_LOCATION }
        uiState.value.destinationLocation = destinationGeometry
        _advancedLocateButtonState.value = true
        openMainBottomSheet()
    }


    /**
     * Also changes domainItemId, which prefers this value over initialDomainItemId.
     */
    fun setHighlightDomainItemId(domainItemId: Long) {
        selectedDomainItemId = domainItemId
    }

    /**
     * Sets the highlight immediately on the given activity state: the child item with true when a
     * child is named, otherwise the domain item with false. A null domainItemId leaves the
     * highlight unchanged. The remaining flags and the selected id are set in a launched
     * coroutine, so they are not yet in place when this returns.
     */
    fun initDomainItemMap(
        domainItemId: Long?,
        highlightChildDomainItemId: Long? = null,
        bottomSheetIsClosable: Boolean = false,
        uiState: MapActivityUiState = initialMapActivityValue,
        showChildDomainItems: Boolean = true,
        showDomainItemCard: Boolean = true,
        gisAssetModelString: String? = null,
    ) {
        if (domainItemId != null) {
            if (highlightChildDomainItemId != null) {
                uiState.defaultHighlightDomainItem = Pair(highlightChildDomainItemId, true)
            } else {
                uiState.defaultHighlightDomainItem = Pair(domainItemId, false)
            }
        }
        viewModelScope.launch {
            uiState.isBottomSheetClosable = bottomSheetIsClosable
            uiState.showChildDomainItems = showChildDomainItems
            uiState.showDomainItemCard = showDomainItemCard
            selectedDomainItemId = domainItemId
            // Only a named child builds a header and actions. Without one, the current header is
            // left as it is.
            if (highlightChildDomainItemId != null) {
                initChildDomainItemMap(highlightChildDomainItemId)
            }
        }
    }

    /**
     * Fills the header, typed CHILDDOMAINITEM, and the actions for the given item, then shows the
     * child header sheet as not closable. With a null id the sheet is still shown, over whatever
     * header is already there.
     */
    suspend fun initChildDomainItemMap(domainItemId: Long?) {
        domainItemId?.let {
            detailsHeader =
                getDetailsHeader(domainItemId = domainItemId, type = FeatureType.CHILDDOMAINITEM)
            uiState.value.actions =
                getActions(domainItemId = domainItemId)
        }
        updateBottomSheetState(
            BottomSheetContent.ChildDomainItemHeaderContent(
                closable = false
            )
        )
    }
    /**
     * Opens one feature picked on the map. The feature is marked selected, converted to a
     * GisAssetModel, and serialised as JSON for the string-based overload, which runs on a fresh
     * selected activity state. In add-child mode the feature opens enabled or disabled depending
     * on featureItemEnabled; every other mode uses plain GIS feature mode. If the feature cannot
     * be converted, nothing more happens, but it stays selected.
     */
    fun initGisFeatureMap(featureItem: FeatureItem) {
        uiState.value.selectedFeatureItem.value = featureItem
        identifyFeaturesHelper.updateSelectedFeatures(listOf(featureItem))
        val gisAssetModels = createDomainItemHelper.convertFeatureItemsToGisModels(listOf(featureItem))
        if(gisAssetModels.isEmpty()) { return }
        val gisAssetModelString =
            json.encodeToString(GisAssetModel.serializer(), gisAssetModels.first())
        val isFeatureItemEnabled =
            if (gisFeatureEventHandler.featureItemEnabled(identifyFeaturesHelper, featureItem,  uiState.value.filteredDomainItemList.value, uiState.value.childDomainItems.value)){
                true
            }  else false
        val gisFeatureMode = if(uiState.value.mapMode.value == MapMode.ADD_CHILD_MAP_MODE) {
            when (isFeatureItemEnabled){
                true -> GISFeatureMode.ADD_CHILD_MODE
                else -> GISFeatureMode.ADD_CHILD_MODE_DISABLED
            }
        } else GISFeatureMode.GIS_FEATURE_MODE
        // initSelectedMapActivityState replaces any earlier selected activity, so this feature's
        // header and highlight start fresh.
        initGisFeatureMap(gisAssetModelString, null, gisFeatureMode, true, initSelectedMapActivityState())
    }


    /**
     * Launches the suspending overload in viewModelScope and returns immediately. By default it
     * writes to the initial activity state.
     */
    fun initGisFeatureMap(gisAssetModelString: String?,
                          parentDomainItemId: Long?,
                          gisFeatureMode: GISFeatureMode,
                          bottomSheetIsClosable : Boolean = false,
                          uiState: MapActivityUiState = initialMapActivityValue){
        viewModelScope.launch {
            // Calls the overload that takes uiState as its second argument.
            this@MapViewModel.initGisFeatureMap(gisAssetModelString, uiState, parentDomainItemId, gisFeatureMode, bottomSheetIsClosable)
        }
    }

    /**
     * Creates an envelope covering the Parent and/or Child Domain Items.
     *
     * @param includeParent whether the Parent Domain Item is included
     * @param includeChildren whether the Child Domain Items are included
     *
     * @return A MapGeometry that defines the envelope.  null if there is no geometry
     */
    open fun createEnvelopeForParentAndChildDomainItems(includeParent: Boolean = true, includeChildren : Boolean = true) : MapGeometry?{
        // Open hook that always returns null here.
        return null
    }

    /**
     * Loads the Child or Related Domain Items of a Parent Domain Item.
     *
     * @param parentDomainItemId the internalId of the Parent Domain Item
     * @param attributeId the id of the Child or Related Attribute
     * @param selectedChildDomainItemId the internalId of the user-selected Child Domain Item. null if unset.
     */
    fun loadChildDomainItems(parentDomainItemId : Long, attributeId : String, selectedChildDomainItemId : Long?){
        // The selection is stored at once, but the list arrives later. Readers can briefly see the
        // new selection together with the old list.
        uiState.value.selectedChildDomainItemId = selectedChildDomainItemId
        // The repository call runs in viewModelScope, so the list is published after this returns.
        viewModelScope.launch {
            uiState.value._childDomainItems.value = domainItemRepository.getRelatedDomainItemsByInternalIdAndAttributeId(
                domainItemInternalId = parentDomainItemId,
                attributeDefinitionId = attributeId
            )
        }
    }

    /** Clears the snackbar state. */
    internal fun resetSnackBarState() {
        _snackBarState.update { null }
    }


    /** Clears the stored identify query results. */
    fun resetIdentifiedFeatures() {
        identifyQueryResults = null
    }

    fun resetExpandableNavigationRequest () {
        expandableListNavigationRequest = false
    }

    fun resetFeatureItemsAddRequest () {
        featureItemsAddRequest = null
    }

    fun updateDocumentsUiState(state: DocumentsState) {
        _documentsUiState.update {
            state
        }
    }

    fun updateBarcodeUiState(state: BarcodeState) {
        _barcodeUiState.update {
            state
        }
    }

    /**
     * Handles only file uploads. An activity field document allows one file and any other target
     * allows several. The state returned by the delegate replaces documentsUiState. All other
     * events are logged and ignored.
     */
    fun DomainItemContextEvent(event: AttributeEditorUiEvent) {
        when (event) {
            is AttributeEditorUiEvent.UploadFileEvent -> {
                viewModelScope.launch {
                    val type = event.documentType
                    var state = documentsUiState.value
                    val selectionMode = when (event.actionTarget) {
                        is DocumentActionTarget.ActivityFieldDocument -> GallerySelectionMode.SINGLE
                        else -> GallerySelectionMode.MULTIPLE
                    }
                    state = state.copy(
                        documentSelectionMode = selectionMode,
                    )
                    val updatedDocumentsState =
                        documentsFileDelegate.raiseDocumentAddEvent(
                            action = type,
                            documentsState = state,
                            documentActionTarget = event.actionTarget
                        )

                    updateDocumentsUiState(updatedDocumentsState)
                }
            }
            else -> {
                info("Ignoring AttributeEditorUiEvent: $event")
            }
        }
    }

    /**
     * The target item is internalId, or else the current domainItemId. With neither, the coroutine
     * returns without storing anything and attachmentUpdated is left unchanged.
     */
    fun addNewAttachment(internalId: Long?, filePath: String, fileName: String, extension: String, attributeDefinitionId: String?, fileId: String? = null, description: String? = null, columnName : String?){
        viewModelScope.launch {
            attachmentRepositoryInterface.addNewAttachmentEntry(
                internalId ?: domainItemId ?: return@launch,
                filePath, fileName,
                extension, attributeDefinitionId, fileId, description
            )
            _attachmentUpdated.value = true
        }
    }

    /**
     * Writes the bitmap as a PNG under the document root and describes it as a single camera
     * document for an activity attachment. The returned file name has no extension; the extension
     * is passed separately.
     */
    suspend fun saveFile(imageBitmap: ImageBitmap): DocumentResult {
        val documentRootExists = documentRoot
        // The name comes from epoch milliseconds, e.g. 1000 gives "map_capture-1000.png", so each
        // capture gets its own path.
        val fileName = "map_capture-${Clock.System.now().toEpochMilliseconds()}"
        val fileExtension = "png"
        val fullPath =
            "$documentRootExists$FILE_PATH_SEPARATOR$fileName.$fileExtension"

        fileDependenciesHelperInterface.fileStorage.saveFile(bitmap = imageBitmap, valuesFilePath = fullPath)
        return DocumentResult(
            documentsInfo = listOf(
                DocumentInfo(
                    path = fullPath,
                    fileName = fileName,
                    fileExtension = fileExtension
                )
            ),
            cameraDocumentType = CameraDocumentType.CAMERA,
            documentActionTarget = DocumentActionTarget.ActivityAttachmentDocument
        )
    }

    /**
     * The cancel is launched, not awaited, so the second log line runs before it.
     */
    override fun onCleared() {
        info("Attempting to cancel job: $domainItemCountCollectJob")
        viewModelScope.launch {
            domainItemCountCollectJob?.cancelAndJoin()
        }
        info("Job is: $domainItemCountCollectJob")
        super.onCleared()
    }

    /**
     * Open hook that is empty here.
     */
    open fun resetLastSavedPoint() {
    }

    /**
     * Clears the snackbar at once and launches the compass unregister, with register set to false,
     * before super.close runs.
     */
    override fun close() {
        resetSnackBarState()

        viewModelScope.launch {
            registerCompassEventListener(false)
        }

        super.close()
    }

    /**
     * Sends analytics for a set of map events and ignores every other event. Each call is made
     * directly, except the offline-areas count, which is launched so it can query the repository.
     */
    fun
            trackAnalyticMapEvent(event: MapEvent) {
        when (event) {
            is MapEvent.ViewLayerSelectionEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.ShowHideLayer,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is MapEvent.LayerVisibilityOrSearchabilityChanged -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.EnableDisableLayer,
                    SubFeature.None,
                    mapOf(
                        "iSearchable" to event.mapLayer.isSearchable,
                        "isVisible" to event.mapLayer.isVisible,
                        "layerDisplayName" to event.mapLayer.layerDisplayName
                    )
                )
            }

            is MapEvent.LayerSelectAllChanged -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.EnableDisableLayer,
                    SubFeature.None,
                    mapOf(
                        "isSelectAll" to event.isSelectAll,
                        "isVisibleAll" to event.isVisibleAll,
                    )
                )
            }

            is MapEvent.OnLayerSearch -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SearchMapLayer,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is MapEvent.ToggleIdentifyFeaturesEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.PolygonMapSelection,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is MapEvent.TogglePanToLocationMode -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.CenterOnMe,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is MapEvent.PanToLocationModeChanged -> {
                // Only events whose first flag is false are tracked.
                if (!event.first) {
                    analytics.trackEvent(
                        ProductArea.Map,
                        ProductFeature.LocationModeChanged,
                        SubFeature.None,
                        mapOf(
                            "mode" to event.mode
                        )
                    )
                }
            }

            is MapEvent.ViewDomainItemOnMapEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.ViewActivityOnMap,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is MapEvent.ViewGisFeatureItemOnMapEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.ViewOnMap,
                    emptyMap()
                )
            }
            is MapEvent.ViewOfflineMapAreasEvent -> {
                // Reports how many offline areas belong to the selected web map and how many of them are downloaded
                viewModelScope.launch {
                    val selectedWebmapId =
                        _uiState.value.selectedWebMapUiState.value?.selectedWebMapId
                    // Areas that belong to other web maps are left out of both counts.
                    val offlineMapAreas = mapRepository.getOfflineMapAreas()
                    val filteredOfflineMapAreas =
                        offlineMapAreas.filter { it.webmapid == selectedWebmapId }
                    val count = filteredOfflineMapAreas.size
                    val downloadedCount = filteredOfflineMapAreas.count { it.downloaded }
                    analytics.trackEvent(
                        ProductArea.Map,
                        ProductFeature.OfflineMapAreas,
                        SubFeature.None,
                        properties = mapOf(
                            "count" to count,
                            "downloadedCount" to downloadedCount
                        )
                    )
                }
            }
            is MapEvent.DownloadOfflineMapArea -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.OfflineMapAreas,
                    SubFeature.DownloadOfflineMapArea,
                    mapOf(
                        "downloadedOfflineMapArea" to event.offlineMapAreaListItem.displayName
                    )
                )
            }

            is MapEvent.SelectOfflineMapAreaEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.OfflineMapAreas,
                    SubFeature.SelectOfflineMapArea,
                    mapOf(
                        "selectedOfflineMapArea" to event.offlineMapAreaListItem.displayName
                    )
                )
            }
            else -> { }
        }
    }

    /**
     * This is the only place in this class that copies CommonMapUiState instead of changing it in
     * place, so collectors of uiState receive a new value.
     */
    fun onClickOfflineMapAreaMoreMenu(offlineMapAreaListItem: OfflineMapAreaListItem) {
        _uiState.update {
            it.copy(selectedOfflineMapAreaItem = offlineMapAreaListItem)
        }
        updateBottomSheetState(BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent)
    }


    fun onCreateActivityTrackAnalytics(createdType: String) {
        analytics.trackEvent(
            ProductArea.Map,
            ProductFeature.SelectionResults,
            SubFeature.CreateWorkActivity,
            mapOf("createdType" to createdType)
        )
    }

    /** Opens what the more-map-actions sheet's [action] names; the legend lays out for [isCompactScreen]. */
    fun moreMapActionSelected(isCompactScreen: Boolean, action: MoreMapActionsComposable.Action) {
        onMapEvent(
            when (action) {
                MoreMapActionsComposable.Action.WEB_MAPS -> MapEvent.ViewWebMapsEvent
                MoreMapActionsComposable.Action.OFFLINE_MAP_AREAS -> MapEvent.ViewOfflineMapAreasEvent
                MoreMapActionsComposable.Action.BASE_MAPS -> MapEvent.ViewBaseMapsEvent
                MoreMapActionsComposable.Action.LEGEND -> MapEvent.ViewMapLegendEvent(isCompactScreen)
            }
        )
    }

    /**
     * Matched against the quick actions' display names. Any other text tracks nothing.
     */
    fun onOptionSelectedTrackAnalytics(optionType: String) {
        when (optionType) {
            QuickActionItems.LOCATE.displayName -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.Locate,
                    emptyMap()
                )
            }

            QuickActionItems.DIRECTIONS.displayName -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.Directions,
                    emptyMap()
                )
            }

            QuickActionItems.OPEN_IN_WEB_APP.displayName -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.OpenInWebApp,
                    emptyMap()
                )
            }
        }
    }

    /** This method is used to update map mode for iOS platform */
    open suspend fun updateMapModeForIos(mapMode: MapMode) {
        // No-op by default
    }

    /**
     * Open hook that does nothing here. updateGISFilterMapLayers calls it before storing the
     * layers.
     */
    open suspend fun updateGISFilterMapLayersForIOS(
        gisFilterMapLayers: Map<String, MapLayerSelectionModel>?,
        completion: () -> Unit = {}
    ) {
        // No-op by default
    }

    /**
     * A null id changes nothing.
     */
    suspend fun updateCurrentBaseMap(itemId: String?) {
        // The choice is kept for the next start (loadBaseMaps) and for the base map sheet's selection.
        itemId?.let { mapRepository.updateBasemapUserPreference(it); _selectedBaseMap.emit(it) }
    }

    /**
     * This method is used to check whether current state in [MapMode.FEATURE_SELECTION_MODE] or [MapMode.GIS_FILTER_MAP_MODE]
     * */
    fun isInInitialClassificationMapModeList() =
        listOf(MapMode.FEATURE_SELECTION_MODE, MapMode.GIS_FILTER_MAP_MODE)
            .contains(uiState.value.mapMode.value)

    /**
     * With digitization allowed, the add-point button is always on; with it disabled, the button
     * is on only in the two pan-to-location modes. Add Location also needs enough drawn points,
     * except when collecting a point. For example, with digitization disabled, mode
     * PAN_TO_LOCATION and a polygon of 2 points, add-point is on and Add Location is off.
     */
    fun handleButtonState(panToLocationMode: PanToLocationMode) {
        // With digitization disabled, adding is only allowed while the map pans to the location
        val isDigitizationEnabled = _uiState.value.isDisableDigitization.value.not()
        val addPointButtonEnabled = isDigitizationEnabled
                || ((isDigitizationEnabled.not()) && (panToLocationMode == PanToLocationMode.PAN_TO_LOCATION ||
                panToLocationMode == PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS))

        _uiState.value.enableAddPointBtn.value = addPointButtonEnabled
        _uiState.value.enableAddLocation.value =
            if (_uiState.value.collectGeometryType == Geometry.Type.Point) {
                addPointButtonEnabled
            } else {
                shouldEnableAddLocationButton() && addPointButtonEnabled
            }
    }

    /**
     * The platform hook runs and finishes first, then the mode is set, so the hook still sees the
     * old mode in uiState.
     */
    suspend fun updateMapMode(mapMode: MapMode) {
        updateMapModeForIos(mapMode)
        uiState.value.mapMode.value = mapMode
    }

    /**
     * Return the current location [PositionMetaData]
     */
    fun getCurrentLocation(): PositionMetaData? = locationManager.getLatestLocation()

    /**
     * This function is used to get webMap Item currently selected in web map list. If a web map ID
     * is selected, the web map with that ID is returned, otherwise the first web map is returned.
     *
     */
    suspend fun getSelectedWebMap(): Application_WebMapConfig? {
        // Runs on the IO dispatcher. The selection comes from the last emitted
        // SelectedWebMapUiState, not from preferences, and an id that is not in the list gives
        // null.
        return withContext(Dispatchers.IO) {
            val webMaps = mapRepository.getWebMaps()
            val userSelectedWebMapId = uiState.value.selectedWebMapUiState.value?.selectedWebMapId
            if (!userSelectedWebMapId.isNullOrBlank()) {
                webMaps.firstOrNull { it.webmapid == userSelectedWebMapId }
            } else {
                webMaps.firstOrNull()
            }
        }
    }

    /**
     * This function is used to update webMap List [StateFlow]
     */
    internal fun updateWebMaps() {
        // Launched in viewModelScope, so the list is emitted after this returns.
        viewModelScope.launch {
            val webMaps = mapRepository.getWebMaps()
            uiState.value.webMaps.emit(webMaps)
        }
    }

    /**
     * Always false outside draw mode. A null drawing counts as zero points.
     */
    fun shouldEnableAddLocationButton(): Boolean {
        info("shouldEnableAddLocationButton - MapMode: ${uiState.value.mapMode.value}, GeometryType: ${uiState.value.collectGeometryType}, DrawingGeometrySize: ${(uiState.value.drawingGeometryWithMetadata?.data?.size ?: 0)}")
        if (uiState.value.mapMode.value != MapMode.DRAW_MODE) {
            return false
        }
        when (uiState.value.collectGeometryType) {
            Geometry.Type.Point -> {
                // For Point, exactly one point is required
                return (uiState.value.drawingGeometryWithMetadata?.data?.size == 1)
            }

            Geometry.Type.Polyline -> {
                // For Polyline, at least two points are required
                return (uiState.value.drawingGeometryWithMetadata?.data?.size
                    ?: 0) >= 2
            }

            Geometry.Type.Polygon -> {
                // For Polygon, at least three points are required
                return (uiState.value.drawingGeometryWithMetadata?.data?.size
                    ?: 0) >= 3
            }

            else -> {
                // For other geometry types, return false by default
                return false
            }
        }
    }

    /** This function is used to delete offline map according to passed map area.
     * @param offlineMapAreaListItem This is the offline area to be deleted.
     */
    fun deleteOfflineMapArea(offlineMapAreaListItem: OfflineMapAreaListItem) {
        // Deletes the area's files through the map helper and then updates its stored record. If
        // the area belongs to the selected web map, the saved area choice is cleared and the data
        // source is chosen again. That falls back to another downloaded area of the web map, or
        // else to the online web map.
        mapRepository.getMapHelperInterface().deleteOfflineMapArea(
            offlineMapAreaListItem.webMapId, offlineMapAreaListItem.portalItemId
        )
        mapRepository.updateOfflineMapArea(
            offlineMapAreaListItem.id, 0L, 0L, false, null
        )
        if (offlineMapAreaListItem.webMapId == uiState.value.selectedWebMapUiState.value?.selectedWebMapId) {
            UserPrefUtils.setPref(
                "pk_selected_offline_map_area", ""
            )
            viewModelScope.launch {
                setOrUpdateMapDatasource()
            }
        }
    }

    // Trigger the update of the offline maps areas list in  UIState
    private fun updateOfflineMapsAreasList() {
        // The saved area id is read once, before collecting starts, and reused for every list
        // update.
        viewModelScope.launch {
            val selectedOfflineMapAreaId = UserPrefUtils.getStringPref(
                "pk_selected_offline_map_area", ""
            )
            mapRepository.offlineMapAreasFlow.collectLatest { offlineMapAreas ->
                // The list shown on the UI is built from these areas.
                updateOfflineMapAreasListState(offlineMapAreas, selectedOfflineMapAreaId)
            }
        }
    }

    /**
     * Fetch the offline maps areas list from repo
     */
    suspend fun getOfflineMapsAreasList(): List<OfflineMapAreaListItem> {
        // Reads the repository on the IO dispatcher and maps each record to a list item.
        return withContext(Dispatchers.IO) {
            mapRepository.getOfflineMapAreas().map { OfflineMapAreaListItem.fromOfflineMapArea(it) }
        }
    }

    /**
     * Called when search icon is clicked in base maps
     */
    suspend fun onBaseMapSearch(searchText: String?) {
        // Does nothing when offline or when there are no portal or default base maps, leaving the
        // last list in place. A blank search restores the full list. Otherwise only titles
        // containing the text, ignoring case, are kept; for example, "street" matches "World
        // Street Map".
        if (connectivityUtil.isConnected.value && uiState.value.portalAndDefaultBaseMaps.isNotEmpty()) {
            if (searchText.isNullOrBlank()) {
                _baseMapDisplayItemsFlow.emit(
                    uiState.value.portalAndDefaultBaseMaps
                )
            } else {
                _baseMapDisplayItemsFlow.emit(
                    uiState.value.portalAndDefaultBaseMaps.filter {
                        (it.title?.contains(searchText, ignoreCase = true) == true)
                    }
                )
            }
        }
    }

    /**
     * Tell the UI to show progress indication if any.
     */
    fun showProgress() {
        _progressBarState.value = true
    }

    /**
     * Tell the UI to hide progress indication if any.
     */
    fun hideProgress() {
        _progressBarState.value = false
    }

    /**
     * Shows the [BottomSheetContent.IdentifyFeaturesType] in the current bottom sheet or forwards it to the
     * module view, depending on the map mode.
     */
    internal suspend fun openIdentifyFeaturesTypeBottomSheet(identifyFeaturesType: BottomSheetContent.IdentifyFeaturesType) {
        // Add-child, domain-item and associated-assets modes show the sheet on this map. Every
        // other mode sends it to the module view through _showBottomSheetInModuleView.
        when (uiState.value.mapMode.value) {
            MapMode.ADD_CHILD_MAP_MODE,
            MapMode.DOMAIN_ITEM_MAP_MODE,
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                // Assigned directly, so onBottomSheetClose does not run for the previous sheet.
                _bottomSheetContent.value = identifyFeaturesType
            }
            else -> {
                _showBottomSheetInModuleView.emit(identifyFeaturesType)
            }
        }
    }

    internal suspend fun openIdentifyFeaturesBottomSheet(identifyFeaturesContent: BottomSheetContent.IdentifyFeaturesContent) {
        when (uiState.value.mapMode.value) {
            MapMode.ADD_CHILD_MAP_MODE,
            MapMode.DOMAIN_ITEM_MAP_MODE,
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                // The navigation request is set only for sheets shown on this map, never for
                // sheets sent to the module view.
                expandableListNavigationRequest = true
                _bottomSheetContent.value = identifyFeaturesContent
            }
            else -> {
                _showBottomSheetInModuleView.emit(identifyFeaturesContent)
            }
        }
    }

    /**
     * Use to handle the [IdentifyFeatureUIEvents] from the view.
     */
    private fun onIdentifyFeatureResultsUIEvent(
        identifyFeatureUIEvent: IdentifyFeatureUIEvents
    ) {
        // Every identify list event goes to the GIS feature handler, which calls back into this
        // model through the references bound when it was built.
        gisFeatureEventHandler.handleEvent(identifyFeatureUIEvent)
    }

    /**
     * When the map screen receives an action event to perform something on the features this function is called to
     * forward the event to a flow which notifies the view to perform a specific action.
     */
    internal fun onPerformActionOnSelectedFeatures(classificationId: String, selectedFeatures: List<FeatureItem>) {
        // Launched so the handler's callback does not have to suspend.
        // updatePerformActionOnSelectedFeatures is the suspending variant.
        viewModelScope.launch {
            _performActionOnSelectedFeatures.emit(Pair(classificationId, selectedFeatures))
        }
    }

    /**
     * Should be called when a feature item is selected from the identify features list.
     *
     * Highlight the feature item in the maps view
     *
     * @see [FeatureItem]
     */
    internal fun onHighlightFeatureOnMap(featureItem: FeatureItem) {
        viewModelScope.launch {
            uiState.value.highlightFeatureOnMap.emit(featureItem)
        }
    }

    /**
     * Used to notify the ui when to expand a bottom sheet [halfExpand] value set by the view of the current bottom
     * sheet in effect.
     */
    internal fun onBottomSheetExpandState(halfExpand: Boolean) {
        this.halfExpand.value = halfExpand
    }

    /**
     * Should be called when a feature item is selected from the identify features list.
     *
     * Navigate to the FeatureDetailView
     *
     * @see [FeatureItem]
     */
    internal fun onNavigateToFeatureDetailScreen(
        featureItem: FeatureItem,
        onNavigate: (String) -> Unit,
        navigateForResult: suspend (String) -> Any?
    ) {
        // Whether the feature may be selected is computed from the current filtered and child
        // domain item lists before navigating.
        val allowSelectFeature = gisFeatureEventHandler.featureItemEnabled(
            identifyFeaturesHelper = identifyFeaturesHelper,
            featureItem = featureItem,
            domainItems = uiState.value.filteredDomainItemList.value,
            childDomainItems = uiState.value.childDomainItems.value
        )
        gisFeatureEventHandler.navigateToFeatureDetailScreen(
            featureItem = featureItem,
            allowSelectFeature = allowSelectFeature,
            domainItemId = domainItemId,
            mapMode = uiState.value.mapMode.value,
            addFeatureAddRequest = { features -> featureItemsAddRequest = features },
            dialogDelegate = dialogDelegate,
            onNavigate = onNavigate,
            onNavigateForResult = navigateForResult
        )
    }

    /**
     * Navigates to the selected domain item, or to the initial domain item if none is selected.
     */
    fun navigateToDomainItemDetailScreen(onNavigate: (String) -> Unit) {
        // A selected item opens with the initial item as its parent. Otherwise the initial item
        // opens with no parent. With neither, nothing happens.
        if (selectedDomainItemId != null) {
            gisFeatureEventHandler.navigateToDomainItemScreen(
                domainItemId = selectedDomainItemId.toString(),
                parentDomainItemId = initialDomainItemId,
                onNavigate = onNavigate
            )
        } else if (initialDomainItemId != null) {
            gisFeatureEventHandler.navigateToDomainItemScreen(
                domainItemId = initialDomainItemId.toString(),
                parentDomainItemId = null,
                onNavigate = onNavigate
            )
        }
    }

    /**
     * Creates new domain items which include the features that were selected from the map and identified by the user.
     * Opens a view to confirm the domain items that were created.
     *
     * @param classificationId id of the domain type that the domain item shall be and associated with.
     * @param isCreateRelatedActivity boolean to explain that creation of related activity
     * or not.
     */
    fun createDomainItemWithFeaturesAction(
        classificationId: String,
        isCreateRelatedActivity: Boolean = false
    ) {
        // The GIS asset model and parent id are read when the coroutine runs, not when this method
        // is called.
        viewModelScope.launch {
            gisFeatureEventHandler.createDomainItemWithFeaturesAction(
                classificationId = classificationId,
                isCreateRelatedActivity = isCreateRelatedActivity,
                dialogDelegate = dialogDelegate,
                createDomainItemHelper = createDomainItemHelper,
                gisAssetModel = _uiState.value.gisAssetModel,
                parentDomainItemId = _uiState.value.parentDomainItemId
            )
        }
    }

    /** Creates a related activity of the chosen type with the selected features; a type without classification does nothing. */
    fun onActivityTypeSelected(item: ActivityTypeDisplayItem) {
        item.classificationId?.let { createDomainItemWithFeaturesAction(it, isCreateRelatedActivity = true) }
    }

    private suspend fun shouldShowHierarchy(domainItemId: Long): Boolean {
        // Starts false and is set by applyShouldShowHierarchy. The domain item is fetched on the
        // caller's context before switching to IO.
        var shouldShowHierarchy = Ref.BooleanRef()
        val domainItem = mapRepository.getDomainItemData(domainItemId)
        withContext(Dispatchers.IO) {
            applyShouldShowHierarchy(domainItem, shouldShowHierarchy)
        }
        return shouldShowHierarchy.element
    }

    // Checks on the IO dispatcher whether the feature has related features.
    internal suspend fun shouldShowHierarchy(featureId: String, description: String): Boolean = withContext(Dispatchers.IO) {
        // Runs the helper's related-features check on the IO dispatcher. Its lambda gives the
        // helper layer info from the repository for each key it asks about.
        return@withContext mapRepository.mapHelperInterface.hasRelatedFeatures(
            featureId,
            description
        ) {
            mapRepository.getMapLayerInfo(it)
        }
    }

    /**
     * Maps a runtime value to a field type: Int and Long to integer, Float and Double to double,
     * Instant to date, and anything else, including null, to string.
     */
    private fun getFieldType(value: Any?): FieldType {
        return when (value) {
            is String -> FieldType.FieldTypeString
            is Int -> FieldType.FieldTypeInteger
            is Boolean -> FieldType.FieldTypeBoolean
            is Double -> FieldType.FieldTypeDouble
            is Float -> FieldType.FieldTypeDouble
            is Long -> FieldType.FieldTypeInteger
            is Instant -> FieldType.FieldTypeDate
            else -> FieldType.FieldTypeString // Default fallback
        }
    }

    /**
     * Adds the last position of currentPositionMetaData to the drawing unless a point with the
     * same x and y already exists, and returns whether it was added. In either case the map counts
     * as modified and Add Location is checked again. With showSnackBar, a custom snackbar reports
     * the drawing's accuracy, plus the collected geometry's text except when collecting a point.
     */
    fun compareAndAppendGeometry(currentPositionMetaData: PositionMetaData, showSnackBar: Boolean, collectedGeometry: MapGeometry?): Boolean {
        var pointToBeAdded = false;
        pointToBeAdded = true
        // Only the last position is compared. Empty metadata gives null, nothing is rejected, and
        // addPoint still runs.
        val addedPoint = currentPositionMetaData.data.lastOrNull()
        uiState.value.drawingGeometryWithMetadata?.data?.forEach {
            if (addedPoint != null && addedPoint.x == it.x && addedPoint.y == it.y) {
                info("point already exists in drawingGeometryWithMetadata, not adding it again")
                pointToBeAdded = false
            }
        }
        if (pointToBeAdded) {
            // A missing drawing is created first, so the first point always has somewhere to go.
            uiState.value.drawingGeometryWithMetadata = uiState.value.drawingGeometryWithMetadata ?: PositionMetaData()
            uiState.value.drawingGeometryWithMetadata?.addPoint(
                currentPositionMetaData,
                isPointType = (uiState.value.collectGeometryType == Geometry.Type.Point)
            )
        }
        mapModified.value = true
        uiState.value.enableAddLocation.value = shouldEnableAddLocationButton()
        if (showSnackBar) {
            val hAccuracy =
                uiState.value.drawingGeometryWithMetadata?.getDisplayValue(PositionMetaData.Field.horizontalAccuracy, useMetricUnits.value)
            val vAccuracy =
                uiState.value.drawingGeometryWithMetadata?.getDisplayValue(PositionMetaData.Field.verticalAccuracy, useMetricUnits.value)

            // The third value in the accuracy text is always "0".
            val pointAccuracyText = text(
                SharedRes.strings.point_accuracy_info, hAccuracy.toString(), vAccuracy.toString(), "0"
            )
            // An empty collected geometry gives no geometry text, so only the accuracy line is
            // shown.
            val pointGeometryText = collectedGeometry?.run {
                geometry.takeUnless { it.isEmpty() }?.let {
                    getDisplayTextForGeometry(this, useMetricUnits.value)
                }
            }
            val toastText = if (pointGeometryText.isNullOrEmpty() || (uiState.value.collectGeometryType == Geometry.Type.Point)) {
                pointAccuracyText
            } else {
                "$pointAccuracyText\n$pointGeometryText"
            }
            onMapEvent(
                MapEvent.ShowCustomSnackBar(
                    toastText, 105.dp
                )
            )
        }
        return pointToBeAdded
    }

    /**
     * Writes the given geometry, as JSON, onto the drawing metadata and passes that to onSave. A
     * null geometry clears the stored geometry text. With no drawing at all, onSave receives null.
     */
    fun collectGeometryAndExit(
        geometry: MapGeometry?,
        onSave: (PositionMetaData?) -> Unit
    ) {
        if (uiState.value.drawingGeometryWithMetadata != null) {
            uiState.value.drawingGeometryWithMetadata!!.geometry = geometry?.formatJsonGeometry()
            onSave(uiState.value.drawingGeometryWithMetadata)
        } else {
            info("MapViewModel - collectGeometryAndExit - No geometry to collect")
            onSave(null)
        }
    }

    /**
     * Refreshes the shared helper with the identify results, narrowed to featureType when one is
     * given, and with the current domain item lists, then returns the same instance. A featureType
     * whose type is null stands for domain items, as in splitFeatureItemsByType. With no stored
     * results, the helper gets null either way.
     */
    fun getUpdatedIdentifyFeaturesHelper(featureType: FeatureTypeData? = null): IdentifyFeaturesHelper {
        var queryResults: Map<String, List<FeatureItem>>? = identifyQueryResults

        if (featureType != null) {
            val filteredQueryResults =
                getFeatureItemsForType(featureType.type, identifyQueryResults)
            if (filteredQueryResults != null) {
                queryResults = filteredQueryResults
            }
        }
        identifyFeaturesHelper.identifyQueryResults = queryResults
        identifyFeaturesHelper.domainItems = uiState.value.filteredDomainItemList.value
        identifyFeaturesHelper.childDomainItems = uiState.value.childDomainItems.value
        return identifyFeaturesHelper
    }

    /**
     * Open hook that is empty here. close calls it with false.
     */
    open suspend fun registerCompassEventListener(register: Boolean) {

    }

    /**
     * Reads the filter options and the original list on the caller's context and filters on the
     * Default dispatcher. Only when the result differs from the current filtered list is it stored
     * and redrawn through updateDomainItemsInMap. A null result leaves everything unchanged.
     */
    suspend fun filterDomainItemsList() {
        val classificationFilterOptionsStateMap =
            filterConfigHelper.classificationFilterOptionsStateMap.value
        val originalList = _uiState.value.originalDomainItemList.value
        val filteredList = withContext(Dispatchers.Default) {
            filterDomainItemsListResult(
                originalList = originalList,
                classificationFilterOptionsStateMap = classificationFilterOptionsStateMap
            )
        }
        filteredList?.let {
            if (filteredList != _uiState.value.filteredDomainItemList.value) {
                _uiState.value.filteredDomainItemList.value = filteredList
                updateDomainItemsInMap()
            }
        }
    }

    /**
     * The item's form definition must name a map layer. An item with no layer, or whose layer has
     * no selection or is hidden, is not visible.
     */
    internal fun DomainItemListItem.belongsToVisibleMapLayer(
        mapLayerSelectionModels: List<MapLayerSelectionModel>
    ): Boolean {
        val layerId = formDefinition.maplayer_id ?: return false
        // Visible only if a matching layer selection exists and is visible
        return mapLayerSelectionModels.firstOrNull { it.layerId == layerId }?.isVisible == true
    }

    fun updateIdentifyButtonUiState() {
        _identifyButtonState.value = !_identifyButtonState.value
    }

    suspend fun updatePerformActionOnSelectedFeatures(classificationId: String, featureItems: List<FeatureItem>) {
        _performActionOnSelectedFeatures.emit(Pair(classificationId, featureItems))
    }

    fun updateAdvancedLocateButtonUiState(enabled: Boolean) {
        _advancedLocateButtonState.value = enabled
    }

    /**
     * Refreshes the actions for the header's item, giving none when there is no header, and
     * reloads the initial item's children, giving null when there is no initial item. The child
     * graphics are then redrawn through the open hook.
     */
    suspend fun updateChildDomainItems() {
        // -1 marks that no domain item is shown in the header
        uiState.value.actions = getActions(detailsHeader?.domainItemId ?: -1L)
        uiState.value._childDomainItems.value =
            initialDomainItemId?.let { domainItemRepository.getChildDomainItemsForParent(it) }
        updateChildDomainItemGraphics()
    }

    /**
     * Cleanup for the sheet being closed, which updateBottomSheetState runs when None replaces it.
     * Identify sheets clear the helper and the stored results. Header sheets drop the selected
     * feature, and domain header sheets also drop the selected id. The locate sheet turns its
     * button off. IdentifyFeaturesContent and the header sheets also send
     * ResetActivityViewOnMapEvent. Other sheets need no cleanup.
     */
    fun onBottomSheetClose(closable: BottomSheetContent) = when (closable) {
        is BottomSheetContent.IdentifyFeaturesType -> {
            identifyFeaturesHelper.clearState()
            resetIdentifiedFeatures()
        }

        is BottomSheetContent.IdentifyFeaturesContent -> {
            identifyFeaturesHelper.clearState()
            resetIdentifiedFeatures()
            onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
        }

        is BottomSheetContent.AdvancedLocateContent -> {
            _advancedLocateButtonState.value = false
        }

        is BottomSheetContent.GisItemHeaderContent -> {
            _uiState.value.selectedFeatureItem.value = null
            onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
        }

        is BottomSheetContent.DomainItemHeaderContent -> {
            selectedDomainItemId = null
            _uiState.value.selectedFeatureItem.value = null
            onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
        }
        is BottomSheetContent.ChildDomainItemHeaderContent -> {
            selectedDomainItemId = null
            _uiState.value.selectedFeatureItem.value = null
            onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
        }

        is BottomSheetContent.AssetItemsListContent -> {
            identifyFeaturesHelper.clearState()
            identifyFeaturesHelper.identifyQueryResults = null
        }

        else -> {

        }
    }

    /**
     * The order matters. The header is cleared through its setter while the selected activity
     * still exists, so a selected header is cleared; when that activity has no header, the initial
     * activity's header is cleared instead. After that the selected activity is dropped, and reads
     * fall back to the initial activity.
     */
    fun clearHeaderContent() {
        detailsHeader = null
        selectedMapActivityValue = null
    }

    /**
     * Only a switch to None runs the close handling for the current sheet. Replacing one sheet
     * with another does not.
     */
    fun updateBottomSheetState(bottomSheetContent: BottomSheetContent) {
        if (bottomSheetContent is BottomSheetContent.None) {
            onBottomSheetClose(_bottomSheetContent.value)
        }
        _bottomSheetContent.value = bottomSheetContent
    }

    /**
     * Opens the sheet that the current mode and header call for. Browsing modes and add-child mode
     * open the closable header sheet matching detailsHeader's type, or close the sheet when there
     * is no header. GIS feature mode opens a non-closable GIS header. Locate mode opens its sheet
     * only while the locate button is on. Draw mode opens the collect sheet, and any other mode
     * closes the sheet.
     */
    fun openMainBottomSheet() = when (uiState.value.mapMode.value) {
        MapMode.GIS_FILTER_MAP_MODE,
        MapMode.DOMAIN_ITEM_MAP_MODE,
        MapMode.VIEW_ASSOCIATED_ASSETS_MODE,
        MapMode.VIEW_ASSETS_MODE,
        MapMode.FEATURE_SELECTION_MODE ->
            when (detailsHeader?.type) {
                FeatureType.GISFEATURE ->
                    updateBottomSheetState(BottomSheetContent.GisItemHeaderContent(closable = true))

                FeatureType.DOMAINITEM ->
                    updateBottomSheetState(BottomSheetContent.DomainItemHeaderContent(closable = true))

                FeatureType.CHILDDOMAINITEM ->
                    updateBottomSheetState(BottomSheetContent.ChildDomainItemHeaderContent(closable = true))

                else -> {
                    updateBottomSheetState(BottomSheetContent.None)
                }
            }

        MapMode.GIS_FEATURE_MAP_MODE -> updateBottomSheetState(
            BottomSheetContent.GisItemHeaderContent(false)
        )

        MapMode.ADVANCE_LOCATE_MODE ->
            if (_advancedLocateButtonState.value)
                updateBottomSheetState(BottomSheetContent.AdvancedLocateContent(true))
            else
                updateBottomSheetState(BottomSheetContent.None)

        MapMode.ADD_CHILD_MAP_MODE ->
            when (detailsHeader?.type) {
                FeatureType.GISFEATURE ->
                    updateBottomSheetState(BottomSheetContent.GisItemHeaderContent(closable = true))

                FeatureType.DOMAINITEM ->
                    updateBottomSheetState(BottomSheetContent.DomainItemHeaderContent(closable = true))

                FeatureType.CHILDDOMAINITEM ->
                    updateBottomSheetState(BottomSheetContent.ChildDomainItemHeaderContent(closable = true))

                else -> updateBottomSheetState(BottomSheetContent.None)
            }

        MapMode.DRAW_MODE -> updateBottomSheetState(BottomSheetContent.CollectFeatureBottomSheetContent(false,true))
        else -> {
            updateBottomSheetState(BottomSheetContent.None)
        }
    }

    /**
     * -1 is the no-item marker from updateChildDomainItems and gives no actions; so does an item
     * the repository cannot find. Otherwise the result is the workflow actions for the item's type
     * and status, without edit actions.
     */
    internal suspend fun getActions(domainItemId: Long): List<ActionDisplayItem> {
        return if (domainItemId == -1L) {
            emptyList()
        } else {
            val domainItemData = domainItemRepository.getDomainItem(domainItemId)?.domainItem
            domainItemData?.let {
                workflowRepository.getActions(
                    domainItemData.domainitemtype_id,
                    domainItemData.domainitemstatus_id
                ).filterNot { action ->
                    // edit actions are not offered from the map
                    action.type == ActionType.EDIT.value
                }
            } ?: emptyList()
        }
    }

    open fun setMapLayers() {}

    /**
     * The platform hook runs first. The layers are then stored for the searchable check in
     * identifyLocalFeatures.
     */
    suspend fun updateGISFilterMapLayers(gisFilterMapLayers: Map<String, MapLayerSelectionModel>?) {
        updateGISFilterMapLayersForIOS(gisFilterMapLayers)
        uiState.value.gisFilterMapLayers.value = gisFilterMapLayers
    }

    fun handleDialogActions(performedDialogState: DialogState, onDataSaved: (DialogState) -> Unit) {
        // The drill-down helper runs the action in viewModelScope, so it is cancelled when the
        // view model is cleared; a positive answer is also reported to the caller.
        actionsDrillDownHelper.handleDialogActions(performedDialogState, viewModelScope, getDomainItemData())
        if (performedDialogState.performedAction == DialogAction.POSITIVE) onDataSaved(performedDialogState)
    }

    /**
     * Defaults to the current domainItemId. A null id gives null without a lookup.
     */
    fun getDomainItemData(domainItemId: Long? = this.domainItemId): DomainItemData? {
        return if (domainItemId != null) {
            mapRepository.getDomainItemData(domainItemId)
        } else {
            null
        }
    }

    /**
     * Returns null when the item or its type is not found, or when getHeaderCardForDomainItem
     * finds no form definition.
     */
    suspend fun getDetailsHeader(
        domainItemId: Long,
        type: FeatureType
    ): DetailsHeader? {
        val domainItem = domainItemRepository.getDomainItem(domainItemId) ?: return null
        val domainItemType: DomainItemType =
            mapRepository.configCacheInterface.domainItemTypeCache[domainItem.domainItem.domainitemtype_id] ?: return null

        return getHeaderCardForDomainItem(domainItem.domainItem, domainItemType, type)
    }

    open suspend fun updateDomainItemsInMap() {}

    /**
     * The default succeeds with Unit and loads nothing.
     */
    open suspend fun loadOfflineWebMap(
        webMapId: String?,
        portalId: String?
    ): Result<Any> = runCatching { }

    open suspend fun updateChildDomainItemGraphics() {}

    open fun clearSavedQueryGraphics() {}

    open suspend fun updateSavedQueryGraphics() {}

    open fun lengthGeodetic(geometry: MapGeometry) {}

    /**
     * Builds the header from the item's card configuration. Titles and subtitles each join their
     * non-empty names with " • ", and each row becomes one detail line. Card badges come first,
     * and a local draft badge is added last for DRAFT items.
     */
    private suspend fun getHeaderCardForDomainItem(
        domainItem: DomainItemData,
        domainItemType: DomainItemType,
        type: FeatureType
    ): DetailsHeader? {
        // The form definition is chosen by the item's status, type and requiresUserAction. Without
        // one there is no card configuration, so no header is built.
        val formDefinitionId = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(domainItem.domainitemstatus_id, domainItem.domainitemtype_id, domainItem.requiresUserAction)?._id

        if (formDefinitionId == null) {
            errorLog("MapViewModel.getHeaderCardForDomainItem: FormDefinitionId is not found for domainItem $domainItem")
            return null
        }

        val cardBodyContent = configurableDomainItemHelperInterface.getCardConfigBodyContent(domainItem,
            mapRepository.configCacheInterface.cardConfigByFormDefinitionIdCache.get(formDefinitionId), formDefinitionId)

        // For example, titles A and B give "A • B", and no titles give "".
        val title = cardBodyContent.titles?.notEmptyDisplayNames?.joinToString(" • ")?: ""
        val description = cardBodyContent.subtitles?.notEmptyDisplayNames?.joinToString(" • ")?: ""
        // Rows whose name list is null are dropped instead of becoming empty detail lines.
        val details: List<String> =  cardBodyContent.rows?.mapNotNull { row -> row.notEmptyDisplayNames?.joinToString(" • ") } ?: persistentListOf()

        val badges = domainItemBadges(domainItem.status == "DRAFT", cardBodyContent.badges)

        // cw_url is read from the item's data. A missing or non-string value gives no link.
        val openInWebAppUrl =  domainItem["cw_url"] as? String
        val classification =
            mapRepository.configCacheInterface.domainItemClassificationCache.get(domainItemType.domain_item_classification_id.orEmpty())

        // The hierarchy check runs on the IO dispatcher for every header built.
        val detailHeadersDisplayStatus = shouldShowHierarchy(domainItem.internalid)

       return DetailsHeader(
            title = title,
            description = description,
            details = details.toPersistentList(),
            badges = badges.toPersistentList(),
           domainItemId = domainItem.internalid,
            domainItemClassification = classification,
            type = type,
            openInWebAppUrl = openInWebAppUrl,
            isUnsynced = domainItemRepository.isDomainItemUnsynced(domainItem),
           shouldShowHierarchy = detailHeadersDisplayStatus,
        )
    }

    /**
     * Builds a GIS feature header with no details or badges. Its classification comes from the
     * app's current classification, not from the feature.
     */
    internal suspend fun getHeaderCardForGisFeatureItem(
        gisDisplayName: String?,
        gisFeatureId: Long?,
        gisFeatureLayerName: String?,
        gisFeatureGeometry: String?,
        gisFeatureDescription: String?,
        gisHasHierarchy: Boolean?
    ): DetailsHeader {
        // The web link needs a feature id and a layer name that maps to an entity code. Otherwise
        // it is "" rather than null.
        val gisFeatureOpenInWebAppUrl = if (gisFeatureLayerName != null && gisFeatureId != null) {
            val gisFeatureName = gisFeatureLayerName
            // The layer name is mapped to an entity code. The link combines the configured base
            // URL, that code and the feature id; for example, code X and id 7 end in
            // EntityType=X&EntitySids=7. A layer with no code gives "".
            val entityCWData = createDomainItemHelper.getLayerNameToEntityUidFieldName(layerNames = listOf(gisFeatureName))
            val entityData = entityCWData[gisFeatureName]
            entityData?.let { "${UnityApiConfiguration.cityworksBaseURL}apps/respond/gis/asset-details?EntityType=${entityData.code}&EntitySids=${gisFeatureId}" } ?: ""
        } else {
            ""
        }
        // The feature id is looked up as a domain item id, and the result is used only to ask
        // whether such an item is unsynced.
        val gisFeatureItemExists = getDomainItemData(gisFeatureId)
        // A known hierarchy flag is used as given. A null flag triggers a lookup on the IO
        // dispatcher by id and description.
        val gisHasHierarchyDisplay =
            gisHasHierarchy ?: shouldShowHierarchy(gisFeatureId.toString(), gisFeatureDescription ?: "")

        return DetailsHeader(
            title = gisDisplayName ?: "",
            description = gisFeatureLayerName ?: "",
            details = persistentListOf(),
            badges = persistentListOf(),
            gisFeatureId = gisFeatureId,
            domainItemClassification = mapRepository.configCacheInterface.domainItemClassificationCache.get(
                GlobalState.currentClassificationId ?: ""),
            type = FeatureType.GISFEATURE,
            openInWebAppUrl = gisFeatureOpenInWebAppUrl,
            isUnsynced = domainItemRepository.isDomainItemUnsynced(gisFeatureItemExists),
            shouldShowHierarchy = gisHasHierarchyDisplay
        )
    }

    private fun domainItemBadges(
        isDraft: Boolean,
        cardRowBadges: CardRow?
    ): List<DomainItemBadge> {
        val badges: MutableList<DomainItemBadge> = mutableListOf()
        cardRowBadges?.cardItems?.let {
            it.forEach {
                // Blank card badges are skipped. Missing colors fall back to the tertiary badge
                // colors.
                if (!it.displayName.isNullOrBlank()) {
                    badges.add(
                        DomainItemBadge(
                            it.displayName,
                            it.foregroundColor ?: tertiaryBadgeText,
                            it.backgroundColor ?: tertiaryBadgeBackground,
                            badgeIcon = it.badgeIcon
                        )
                    )
                }
            }
        }

        if (isDraft) {
            badges.add(
                DomainItemBadge(
                    text(SharedRes.strings.local_draft),
                    tertiaryBadgeText,
                    draftBadgeBackgroundColor,
                    draftBadgeBorderColor
                )
            )
        }

        return badges
    }

    /**
     * Converts numbers to their text; for example, [1, 20] gives ["1", "20"]. Null gives an empty
     * list.
     */
    fun items(rawItems: List<Int>?): List<String> {
        return rawItems.orEmpty().map { it.toString() }
    }

    @Deprecated("See implementation")
    open fun highlightDomainItem(featureItemId: Long?, updateViewPoint: Boolean = true) { }
    @Deprecated("See implementation")
    open fun highlightChildDomainItem(featureItemId: Long?, updateViewPoint: Boolean = true) { }

    open fun isGisFilterMapMode() = uiState.value.mapMode.value == MapMode.GIS_FILTER_MAP_MODE

    fun updateDiscardChangesDialogState(dialogState: DialogState?) {
        _discardChangesDialogState.value = dialogState
    }

    /**
     * A domain item header takes priority. Otherwise a GIS asset with both an id and a geometry is
     * shown, and a non-numeric GIS id becomes a null id in the event. With neither, no event is
     * sent.
     */
    fun updateViewPoint() {
        val featureItemId = detailsHeader?.domainItemId
        val gisFeatureId = _uiState.value.gisAssetModel?.featureId
        val gisFeatureGeometry = _uiState.value.gisAssetModel?.geometry

        if (featureItemId != null) {
            onMapEvent(MapEvent.ViewDomainItemOnMapEvent(featureItemId))
        } else if (gisFeatureId != null && gisFeatureGeometry != null) {
            onMapEvent(MapEvent.ViewGisFeatureItemOnMapEvent(gisFeatureId.toLongOrNull(), gisFeatureGeometry))
        }
    }
}
