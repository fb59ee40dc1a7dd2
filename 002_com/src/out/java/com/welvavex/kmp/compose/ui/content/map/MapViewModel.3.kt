/*
 * Keeps the state of a map screen as one CommonMapUiState in a StateFlow, alongside smaller flows
 * and Compose states for dialogs, sheets, compass and basemaps. Construction launches long-lived
 * coroutines in viewModelScope. They collect UI events, a shared global map event flow, location
 * updates, a stored basemap preference, query results and user preferences. Each result is folded
 * into the state by an _uiState.update call that installs a copy. Map setup runs once per
 * MapViewCreated event until MapViewDestroyed resets it, and several handlers act only while
 * uiState.value.mapView is set.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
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
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.GisFeatureEventHandler
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Takes its collaborators through the constructor. initialDomainItemId is passed to
 * setCurrentSelectedDomainItemId on every domain item list update. mapMode, when not null, seeds
 * mapModeFlow in the first state. mapMode and mapHolderInterface default to null.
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
    private val actionCommand: ExecuteDomainItemActionCommandInterface,
    private val filterConfigHelper: FilterConfigHelperInterface,
    private val documentsFileDelegate: DocumentsFileDelegate,
    private val barcodeDelegate: BarcodeDelegate,
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    private val snackbarUtil: SnackbarUtil,
    private val analytics: AnalyticsInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val mapMode: MapMode? = null,
    private val mapHolderInterface: MapHolderInterface? = null
) : ViewModel() {

    companion object {
        /**
         * Lives in the companion, so every instance shares this one flow. It is built with no
         * replay or buffer, so an emit suspends until all current collectors take the value, and a
         * value emitted with no collector is lost.
         */
        val globalMapEventFlow = MutableSharedFlow<GlobalMapEvent?>()
    }

    /**
     * Built from four of the constructor dependencies when the instance is created.
     */
    private val actionsDrillDownHelper = ActionsDrillDownHelper(
        createDomainItemHelper,
        dialogDelegate,
        domainItemRepository,
        workflowRepository
    )

    /**
     * True only until the first CenterAndDisplayCurrentLocation event is handled. That event is
     * forced to use the device location, and then the flag is cleared.
     */
    private var firstLoadSetInitialExtent = true
    /**
     * Public input for MapEvent values from the UI. The single collector in init handles them one
     * at a time, in order, and an event emitted while no collector is active is lost.
     */
    val uiEventFlow = MutableSharedFlow<MapEvent>()

    // we expose this to ui module to observe the event and handle or display ui action
    // accordingly
    private val _modelToUiEventFlow =
        MutableSharedFlow<MapActionEvent>()
    /**
     * This read-only view is what CommonMapUiState receives, so the UI collects it but cannot emit
     * into it.
     */
    private val modelToUiEventFlow = _modelToUiEventFlow.asSharedFlow()

    /**
     * Public and writable. The collector in init applies distinctUntilChanged, so emitting the
     * same CompassState twice in a row updates the state only once.
     */
    val _updateCompassStateFlow = MutableSharedFlow<CompassState>()

    private val _updateCompassFlow = MutableSharedFlow<CompassInfo>()
    /**
     * Every CompassInfo emitted on the private flow is copied into uiState.compassInfo by a
     * collector in init.
     */
    val updateCompassFlow = _updateCompassFlow.asSharedFlow()

    /**
     * Starts at a heading of 0.0. As a StateFlow it keeps only the latest value and skips equal
     * ones.
     */
    private val _compassHeadingFlow = MutableStateFlow(0.0)
    private val compassHeadingFlow = _compassHeadingFlow.asStateFlow()

    /**
     * A null value means no snackbar is pending.
     */
    private var _snackBarState = MutableStateFlow<SnackbarState?>(null)
    private val snackBarState = _snackBarState.asStateFlow()

    private val _customSnackbarEventFlow = MutableSharedFlow<MapEvent.ShowCustomSnackBar>()
    private val customsnackbarEventFlow = _customSnackbarEventFlow.asSharedFlow()

    private val _deleteOfflineMapCacheDialogAlert = MutableSharedFlow<Boolean>()
    private val deleteOfflineMapCacheDialogAlert = _deleteOfflineMapCacheDialogAlert.asSharedFlow()

    /**
     * Both branches share modelToUiEventFlow. Example: with mapMode set, mapModeFlow starts as a
     * MutableStateFlow holding it; with null, the CommonMapUiState default applies.
     */
    private val _uiState: MutableStateFlow<CommonMapUiState> =
        MutableStateFlow(
            mapMode?.let { CommonMapUiState(
                mapModeFlow = MutableStateFlow(it),
                modelToUiEventFlow = modelToUiEventFlow
            ) } ?: CommonMapUiState(
                modelToUiEventFlow = modelToUiEventFlow
            )
        )
    /**
     * Callers only read this. Writers replace the whole state through _uiState.update with copy().
     * Because fields such as filteredBasemapList are themselves flows wrapped anew on each update,
     * observers must re-read them from the current state rather than keep an old reference.
     */
    val uiState: StateFlow<CommonMapUiState> = _uiState.asStateFlow()

    /**
     * When true, CenterAndDisplayCurrentLocation stops after centering and does not store the pan
     * tool setting.
     */
    private var mapModified = mutableStateOf(false)

    /**
     * Starts as null and is passed as it stands to displayIdentifyQueryGraphics when a
     * RequestGraphicToSelect event arrives.
     */
    private var identifyQueryResults: Map<String, List<FeatureItem>>? = null

    private var expandableListNavigationRequest by mutableStateOf(false)

    private var featureItemsAddRequest by mutableStateOf<List<FeatureItem>?>(null)

    /**
     * Starts as an empty persistent list and is exposed read-only through baseMapListState.
     */
    private var _baseMapListState: MutableState<PersistentList<BasemapListItem>> =
        mutableStateOf(emptyList<BasemapListItem>().toPersistentList())
    private val baseMapListState: State<PersistentList<BasemapListItem>> = _baseMapListState

    private val _showBottomSheetInModuleView = MutableSharedFlow<BottomSheetContent>()
    private val showBottomSheetInModuleView = _showBottomSheetInModuleView.asSharedFlow()

    /**
     * Stays false until the repository check launched in init returns, and is set once from it.
     */
    private val _canCreateDomainItemFromGISState = MutableStateFlow(false)
    private val canCreateDomainItemFromGIS = _canCreateDomainItemFromGISState.asStateFlow()

    private val _identifyButtonState = MutableStateFlow(false)
    private val identifyButtonState = _identifyButtonState.asStateFlow()

    private val _advancedLocateButtonState = MutableStateFlow(false)
    private val advancedLocateButtonState = _advancedLocateButtonState.asStateFlow()

    /**
     * Starts as None and is reset to None when a NavigateToCreateDomainItemScreen event arrives.
     */
    private val _bottomSheetContent = mutableStateOf<BottomSheetContent>(BottomSheetContent.None)
    private val bottomSheetContent: State<BottomSheetContent> = _bottomSheetContent
    private val halfExpand = mutableStateOf(false)

    private val _moduleSplitContent = MutableStateFlow<ModuleSplitContent>(ModuleSplitContent.None)
    private val moduleSplitContent = _moduleSplitContent.asStateFlow()

    /**
     * Starts as Granted until something sets another value.
     */
    private val _locationPermissionState: MutableStateFlow<LocationPermissionState> =
        MutableStateFlow(LocationPermissionState.Granted)
    private val locationPermissionState = _locationPermissionState.asStateFlow()

    // State to control the visibility of the alert dialog
    private val _discardChangesDialogState = mutableStateOf<Boolean?>(null)
    val discardChangesDialogState: State<Boolean?> = _discardChangesDialogState

    private val _progressBarState = mutableStateOf(false)
    private val progressBarState: State<Boolean> = _progressBarState

    /**
     * Set once in init from supportsProjectDocuments; false until that call returns.
     */
    private val _showProjectDocuments: MutableState<Boolean> = mutableStateOf(false)
    private val showProjectDocuments: State<Boolean> = _showProjectDocuments

    private val _attachmentUpdated: MutableState<Boolean> = mutableStateOf(false)
    private val attachmentUpdated: State<Boolean> = _attachmentUpdated

    /**
     * Public Compose state, false by default.
     */
    val useMetricUnits = mutableStateOf(false)

    /**
     * Has no initializer, so the assignment in init is required. It keeps the handle of the domain
     * item counting coroutine apart from the other launches.
     */
    private var domainItemCountCollectJob: Job

    private val _performActionOnSelectedFeatures = MutableSharedFlow<List<FeatureItem?>>()

    private val performActionOnSelectedFeatures = _performActionOnSelectedFeatures.asSharedFlow()

    /**
     * Built while properties initialize, so queryResults receives identifyQueryResults as it is
     * then, which is null. filterItems receives the filtered list of the first state. Newer domain
     * items reach the helper through updateFilterDataList, and newer results through
     * displayIdentifyQueryGraphics. UI events raised by the helper are routed to
     * handleIdentifyFeatureUiEvent.
     */
    private val identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository = this.mapRepository,
        qdoRepository = globalDataRepository,
        queryResults = identifyQueryResults,
        attributes = null,
        filterItems = uiState.value.filteredDomainItemList.value,
        uiEventHandler = { uiEvent: IdentifyFeatureUIEvents -> handleIdentifyFeatureUiEvent(uiEvent) },
        createDomainItemHelper = this.createDomainItemHelper
    )

    /**
     * Receives viewModelScope and references to member functions, so feature actions it starts run
     * in this model's scope and call back into these methods.
     */
    val gisFeatureEventHandler = GisFeatureEventHandler(
        scope = viewModelScope,
        createNewDomainItem = ::createNewDomainItem,
        addFeatureItemsRequest = ::requestAddFeatureItems,
        getAttributes = ::getAttributesForFeature,
        showSnackbar = ::showFeatureSnackbar,
        showModuleSplitView = ::showModuleSplitView
    )

    /**
     * Starts empty.
     */
    private var featureAttributes = mapOf<String, Any>()

    private val _baseMapDisplayItemsFlow = MutableStateFlow(emptyList<Any>())

    // this flow will have basemap which is selected
    private val _selectedBaseMap = MutableSharedFlow<BasemapListItem?>()

    /**
     * Read-only view of the selected basemap stream; a null value is allowed.
     */
    private val selectedBaseMap = _selectedBaseMap.asSharedFlow()

    private var baseMapDisplayItemsFlow = _baseMapDisplayItemsFlow.asStateFlow()

    /**
     * Public. Each list emitted here becomes uiState.legendList through the collector at the end
     * of init.
     */
    val _mapLegend = MutableSharedFlow<List<LegendItem?>>()

    init {

        // Applies the stored basemap selection and marks the selected entry in the basemap list.
        viewModelScope.launch {

            // initial value is the basemap which was previously selected
            val initialValue = UserPrefUtils.getStringPrefFlow("pk_selected_webmap", "")

            // collectLatest cancels work for an older preference value when a newer one arrives,
            // so only the newest value finishes the list update.
            initialValue.collectLatest {

                // A non-empty stored value is applied to the map only if a map view exists at that
                // moment. The list highlighting below runs in either case.
                if (it != ""){
                    // Needs uiState.value.mapView to be set before a stored basemap is applied;
                    // it is skipped while the map view is null.
                    uiState.value.mapView?.let { mapView ->
                        basemapHelperMapSetup.editBaseMap(mapView, it)
                    }
                }
                // basemap currently selected on the map
                val getSelectedMap: String? = basemapHelperMapSetup.getLastSelectedBaseMap(uiState.value.mapView)
                // copies current state list again
                val newList = uiState.value.filteredBasemapList.value.toMutableList()

                // toMutableList copies the list but not its items. Setting isSelected therefore
                // also changes the objects still held by the current state. If getSelectedMap is
                // null, every flag is left as it was.
                newList.forEach { basemap ->
                    // highlighting selected basemap in the list
                    // highlighting only when there is layers in web maps (getSelectedMap != null)
                    if (getSelectedMap != null) {
                        // Example: if getSelectedMap returns "B" and the items have ids "A" and
                        // "B", then "A" gets false and "B" gets true.
                        basemap.isSelected = basemap.item?.id == getSelectedMap
                    }
                }

                // updates the changes in main state
                _uiState.update {
                    // Wrapping the list in a new MutableStateFlow replaces the state's list flow,
                    // so observers see the change through uiState.
                    it.copy(
                        filteredBasemapList = MutableStateFlow(newList)
                    )
                }
            }
        }

        viewModelScope.launch {
            // Each time the classification id changes, domain item selections in the GIS module
            // are cleared, along with the selection indicators on the map.
            GlobalState.currentClassificationIdFlow.collect { classificationId ->
                // Clear domain item selections in GIS module
                globalDataRepository.clearDomainItemSelectionsInGISModule()
                // This also runs when mapView is null; the helper receives that null.
                identifyFeaturesHelper.clearSelectionIndicators(uiState.value.mapView)
            }
        }

        // update available webmaps list
        updateWebMaps()
        // update available offline maps list
        updateOfflineMapsAreasList()

        viewModelScope.launch {
            // Suspends until the repository answers. Until then, creating domain items from GIS
            // stays unavailable.
            _canCreateDomainItemFromGISState.value = domainItemRepository.existsAnyRowWithCompatibleMapLayerId()
        }

        viewModelScope.launch {
            // All UI events are handled sequentially in this single when block. A branch that
            // suspends holds back later events until it finishes.
            uiEventFlow.collect { event ->
                when (event) {
                    is MapEvent.MapViewCreated -> {
                        // The isMapReady guard makes setup run once per map view. MapViewDestroyed
                        // clears it, so a recreated view is set up again.
                        if (!_uiState.value.isMapReady) {
                            setUpMap(event.applicationId, event.mapContext)
                            // map has been set up for usage
                            _uiState.update { it.copy(isMapReady = true) }
                        }
                    }

                    is MapEvent.MapViewDestroyed -> {
                        // The extent change job is cancelled before the state is reset, so it does
                        // not keep working on a destroyed view.
                        _uiState.value.extentChangeJob?.cancel()
                        _uiState.update {
                            it.copy(
                                isMapReady = false,
                                displayWebLayers = emptyList()
                            )
                        }
                        // Basemap helper state is reset with the destroyed view's context and
                        // whether the map was open in the background.
                        basemapHelperMapSetup.resetOnDispose(event.mapContext, event.isMapOpenedInBackground)
                    }

                    is MapEvent.CenterAndDisplayCurrentLocation -> {
                        // Example: on the first event, shouldUseDeviceLocation false still yields
                        // true because firstLoadSetInitialExtent is true; later events use only
                        // the event's own flag.
                        val shouldUseDeviceLocation =
                            event.shouldUseDeviceLocation || firstLoadSetInitialExtent
                        // The device location is used only if the map is also loaded; otherwise
                        // centering is asked for with false.
                        zoomAndCenterToCurrentLocation(event.mapView, shouldUseDeviceLocation && event.isMapLoaded)
                        // The flag is cleared even when the map was not loaded, so the first event
                        // always uses it up.
                        firstLoadSetInitialExtent = false
                        // return@collect ends handling of this event only; the collector keeps
                        // receiving later events.
                        if (mapModified.value) return@collect
                        // A pending apiCall also stops the tool mode from being stored.
                        if (uiState.value.apiCall != null) return@collect
                        if (shouldUseDeviceLocation) {
                            // Stores PAN as the tool mode setting, together with the map view,
                            // through the user settings command.
                            val keyPair = Pair(DatabaseConstants.Keys.toolMode, MapTool.PAN)
                            val storeSettingsCommand =
                                ExecuteStoreUserItemSettingCommandInterface.StoreSettingsCommandInput(
                                    keyPair = keyPair,
                                    mapView = event.mapView
                                )
                            // Use either the default current location or the last position of last launched from getUserSettings
                            globalDataRepository.storeUserItemSettings(
                                storeSettingsCommand.toParametersMap()
                            )
                        }
                    }

                    is MapEvent.RequestZoomAndCenterOnFeature -> {
                        zoomAndCenterOnFeature(
                            event.mapView,
                            event.jToken
                        )
                    }

                    is MapEvent.RequestCurrentLocationLayerClear -> {
                        // The current location layer is cleared only while a QuickCaptureTool is
                        // the active tool.
                        if (uiState.value.activeMapTool is QuickCaptureTool) {
                            clearCurrentLocationLayer(
                                event.mapView
                            )
                        }
                    }

                    is MapEvent.EnableDisableQuickCaptureTool -> {
                        if (event.shouldEnable) {
                            _uiState.update {
                                // Reuses the active QuickCaptureTool when there is one, else
                                // creates one for this view and layer. Either way it takes the
                                // event's layer and is enabled before being stored as the active
                                // tool.
                                val newMapTool = (it.activeMapTool as? QuickCaptureTool)
                                    ?: QuickCaptureTool(event.mapView, event.layer)
                                newMapTool.updateLayer(event.layer)
                                newMapTool.enable()
                                it.copy(
                                    activeMapTool = newMapTool,
                                    activeMapToolState = MutableStateFlow(newMapTool)
                                )
                            }
                        } else {
                            // Disabling leaves activeMapTool in the state, so a later enable event
                            // reuses the same tool object.
                            uiState.value.activeMapTool?.let {
                                it.disable()
                            }
                        }
                    }

                    is MapEvent.NavigateToCreateDomainItemScreen -> {
                        _bottomSheetContent.value = BottomSheetContent.None
                    }

                    is MapEvent.SelectDeselectedDomainItems -> {
                        // Nothing happens until the state holds a layerView.
                        _uiState.value.layerView?.let { layerView ->
                            configurableDomainItemHelperInterface.showSelectedFeatures(layerView)
                        }
                    }

                    is MapEvent.RequestGraphicToSelect -> {
                        // Uses the last results stored in identifyQueryResults, which may still be
                        // null.
                        identifyFeaturesHelper.displayIdentifyQueryGraphics(
                            identifyQueryResults,
                            event.mapView,
                            event.needToFlash
                        )
                    }

                    is MapEvent.NavigateFromMapToDomainItem -> {
                        createDomainItemHelper.processFlowListItem(event.flowListItem)
                    }

                    is MapEvent.ClearCurrentLocationFeatureLayer -> {
                        clearCurrentLocationLayer(
                            event.mapView
                        )
                    }

                    is MapEvent.NotLoadedMaps -> {
                        // Both branches skip the web map refresh when there is no current
                        // application. This branch still refreshes offline map areas.
                        applicationRepository.getCurrentApplication()?.let {
                            updateNotLoadedWebMaps(it)
                        }
                        // update available offline maps list
                        updateOfflineMapsAreasList()
                    }

                    is MapEvent.NotLoadedWebMaps -> {
                        applicationRepository.getCurrentApplication()?.let {
                            updateNotLoadedWebMaps(it)
                        }
                    }

                    is MapEvent.WebMapTechnologyWarningAlert -> {
                        // update available webmaps list
                        updateWebMaps()
                    }

                    is MapEvent.OfflineMapsTechnologyWarningAlert -> {
                        // update available offline maps list
                        updateOfflineMapsAreasList()
                    }

                    is MapEvent.ZoomToLayer -> {
                        // Zooms and centers the given map view on the features in the event's
                        // list.
                        zoomAndCenterToLayer(event.mapView, event.uiFeatureItemList)
                    }

                    is MapEvent.LoaderState -> {
                        _uiState.update {
                            it.copy(
                                loader = event.isShown
                            )
                        }
                    }

                    is MapEvent.EmptyIdentifyResult -> {
                        // Sets the state's event flow to the private mutable flow before the
                        // snackbar is emitted on that same flow.
                        _uiState.update {
                            it.copy(
                                modelToUiEventFlow = _modelToUiEventFlow
                            )
                        }
                        // The text is resolved from a string resource key. With no collector on
                        // the flow, this emission is lost.
                        _modelToUiEventFlow.emit(
                            MapActionEvent.ShowSnackbar(
                                snackbar = SnackbarState(
                                    text = StringHelper.resolveString(resource = "t_id_no_features_found")
                                )
                            )
                        )
                    }

                    is MapEvent.LazyDriverStateChange -> {
                        _uiState.update {
                            it.copy(
                                isLazyDriverLoaded = event.isLoaded
                            )
                        }
                    }

                    is MapEvent.ShowSnackBar -> {
                        // Passes the event's text, action name, duration and click handler
                        // straight to showSnackbar.
                        showSnackbar(
                            text = event.text,
                            actionButtonName = event.actionButtonName,
                            duration = event.duration,
                            onClick = event.onClick
                        )
                    }

                    else -> {
                        // no-op
                    }
                }
            }
        }

        viewModelScope.launch {
            // distinctUntilChanged skips a location list equal to the previous one, so the RTK
            // selector is not recomputed for repeats.
            locationManager.extendedLocationsFlow.distinctUntilChanged().collect { locationList ->
                val lastLocation = locationList.lastOrNull()
                // An empty list gives no last location, and the fix type falls back to 0.
                val fixType = lastLocation?.fixType ?: 0

                // The selector is shown only when both the tracking check passes and the last fix
                // type differs from NO_FIX.
                val shouldEnable = useBesiLocationTracking() && fixType != EsriLocationService.NO_FIX

                _uiState.update { it.copy(showRtkSelector = shouldEnable) }
            }
        }

        // The job is kept so the domain item collection can be handled separately from the other
        // launches.
        domainItemCountCollectJob = viewModelScope.launch {
            // Each emission of the query id map is turned into the query id for the current
            // classification, or null if there is none. flatMapLatest drops a superseded lookup,
            // and collectLatest then cancels the item collection for the previous id.
            QueriesRepository.queryIdMap
                .flatMapLatest { list ->
                    // Try to find Domain Items query id
                    val classificationId = GlobalState.currentClassificationId

                    // A key matches only if splitting it gives exactly three parts: the base URL
                    // property, the current application id, and the classification id as text.
                    // Example: with classification 7, the third part must be "7". The
                    // classification id is read when the map emits, not when the classification
                    // changes. With no match, null is emitted and no items are collected.
                    flowOf(
                        list.find { it.first.split(ClassificationHelper.CLASSIFICATION_ID_SEPARATOR)
                            .takeIf { it.size == 3 }
                            ?.let { parts ->
                                parts[0] == adfsHelper.getBaseUrlProperty() &&
                                parts[1] == currentApplicationId &&
                                parts[2] == classificationId.toString()
                            } ?: false
                        }?.second
                    )
                }
                // Keep collecting only while this coroutine is active
                .takeWhile { isActive }
                .collectLatest { queryId ->
                    queryId?.let { nonNullQueryId ->
                        domainItemDataHelper.getDataItemsForQuery(
                            nonNullQueryId,
                            QueryOrderBy.Distance,
                            latitude = locationManager.latitudeFlow,
                            longitude = locationManager.longitudeFlow
                        ).filterNotNull().distinctUntilChanged()
                            .collect { domainItems ->
                                _uiState.update {
                                    // Update counter.
                                    it.copy(
                                        domainItemCount = MutableStateFlow(domainItems.size)
                                    )
                                }

                                // Create/Update our ArrayList with new domain items
                                createDomainItemHelper.updateDomainItemListFromGIS(domainItems)
                                // Zoom to feature item in our domain items array list
                                createDomainItemHelper.setCurrentSelectedDomainItemId(initialDomainItemId)
                                // On every distinct non-null item list, the state's count is set
                                // to the list size. The GIS list in the create helper is refreshed
                                // and the selection is reset to initialDomainItemId. The identify
                                // helper's filter data is then updated.
                                identifyFeaturesHelper.updateFilterDataList(domainItems)
                            }
                    }
                }
        }

        viewModelScope.launch {
            // Reads the flow from the state as it was at launch. copy() carries that same flow
            // object forward, because no update shown here replaces it.
            uiState.value.identifyQueryResultsFlow.collect { identifyQueryResults ->
                handleIdentifyQueryResults(identifyQueryResults)
            }
        }

        viewModelScope.launch {
            // The current application id is read once when this launch runs. If it is null,
            // preferences are never collected by this coroutine.
            GlobalState.currentApplicationId?.let {
                mapRepository.getUserPreferenceListAsFlow(it).collect { userPrefsList ->
                    _uiState.update {
                        it.copy(
                            userPreferences = MutableStateFlow(userPrefsList)
                        )
                    }
                    // The previous map scope job is cancelled on every preferences emission before
                    // the new preferences are applied.
                    uiState.value.mapScopeJob?.cancel()
                    // Preferences are applied to the map only when both the map view and its map
                    // exist; otherwise only the state copy is updated.
                    uiState.value.mapView?.let { mapView ->
                        mapView.getMap()
                            ?.let { map ->
                                setupInitialAutoHelpForEmptyMap(mapView)
                                AppPreferencesHelper.setUserPrefs(map, userPrefsList.toList())
                                updateUiForAppPrefs(mapView)
                                // The preferences listener is cleared unless the product check
                                // passes and map location is enabled.
                                if (!appFeatureUtil.isTrMobileProduct() || !userPrefs.isMapLocationEnabled) {
                                    appPreferencesListener.clearObject()
                                }
                            }
                    }
                }
            }
        }

        viewModelScope.launch {
            // Copies each distinct compass state into uiState.compassState.
            _updateCompassStateFlow.distinctUntilChanged().collect { compassState ->
                _uiState.update {
                    it.copy(
                        compassState = compassState
                    )
                }
            }
        }

        viewModelScope.launch {
            updateCompassFlow.collect { compassInfo ->
                _uiState.update {
                    it.copy(
                        compassInfo = compassInfo
                    )
                }
            }
        }
        viewModelScope.launch {
            // Suspends until the repository answers, then sets whether project documents are
            // shown.
            _showProjectDocuments.value = attachmentRepositoryInterface.supportsProjectDocuments()
        }

        viewModelScope.launch {
            // Collects the shared companion flow, so every live instance reacts to each
            // ChangeViewTo event.
            globalMapEventFlow.collect { globalMapEvent ->
                when (globalMapEvent) {
                    is GlobalMapEvent.ChangeViewTo -> {
                        // Let the implementing method know we've provided the required extent
                        var extent = globalMapEvent.newExtent.toEnvelope()
                        // For a point extent, the converted envelope is replaced by one that
                        // GisTool builds around the point's x and y.
                        if (globalMapEvent.newExtent is GlobalMapEventExtent.FromPoint) {
                            extent = GisTool.getEnvelopeForPoint(globalMapEvent.newExtent.x, globalMapEvent.newExtent.y)
                        }
                        // If no envelope results, handleProvidingExtent is not called, and
                        // dismissDialog is not passed on.
                        extent?.let { providedExtent ->
                            globalMapEvent.handleProvidingExtent(
                                providedExtent,
                                globalMapEvent.dismissDialog
                            )
                        }
                    }

                    else -> { // no-op
                    }
                }
            }
        }

        viewModelScope.launch {
            // Each legend list emitted on _mapLegend is installed as a new legendList flow in the
            // state.
            _mapLegend.collect { legendItems ->
                _uiState.update {
                    it.copy(
                        legendList = MutableStateFlow(legendItems)
                    )
                }
            }
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so this and the barcode
     * state are assigned only after the init block above finishes. Code that runs synchronously
     * during init must not read them.
     */
    private val _documentsUiState: MutableStateFlow<DocumentsState> = MutableStateFlow(DocumentsState())
    private val documentsUiState: StateFlow<DocumentsState> = _documentsUiState.asStateFlow()

    /**
     * Starts as a default BarcodeState and is exposed read-only through barcodeUiState.
     */
    private val _barcodeUiState: MutableStateFlow<BarcodeState> = MutableStateFlow(BarcodeState())
    private val barcodeUiState: StateFlow<BarcodeState> = _barcodeUiState.asStateFlow()

}
