package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.GisFeatureEventHandler
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

open class MapViewModel(
    val mapRepository: MapRepository,
    private val initialDomainItemId: Long?,
    val dialogDelegate: DomainItemDialogDelegate
) : ViewModel() {

    // dependencies
    private val connectivityUtil = ConnectivityUtil()
    private var identifyFeaturesHelper = IdentifyFeaturesHelper()
    private val gisFeatureEventHandler = GisFeatureEventHandler()

    /**
     * The UI state if features require custom UI
     */
    private val _uiState = MutableStateFlow(CommonMapUiState())
    /**
     * Read-only view of the state. Updates go through _uiState.
     */
    val uiState: StateFlow<CommonMapUiState> = _uiState.asStateFlow()

    /**
     * Bottom sheet content that the module view shall show
     */
    private val _showBottomSheetInModuleView = MutableSharedFlow<BottomSheetContent>()

    /**
     * The Bottom sheet content to be shown in the current view if required
     */
    private val _bottomSheetContent = mutableStateOf<BottomSheetContent>(BottomSheetContent.DEFAULT)

    /**
     * Whether the current bottom sheet is half expanded, as reported by the view
     */
    private val halfExpand = mutableStateOf(false)

    /**
     * Whether or not to show progress spinners while the map screen is loading something
     */
    private val _progressBarState = mutableStateOf(false)

    /**
     * Here the UI shall emit an action that needs to be performed on selected features,
     * paired with the classificationId the action is performed for.
     */
    private var _performActionOnSelectedFeatures = MutableSharedFlow<Pair<String, List<FeatureItem>>>()

    /**
     * Id of the domain item selected on the map, if any
     */
    var selectedDomainItemId: Long? = null

    /**
     * The base map display items to be shown in the UI
     */
    private val _baseMapDisplayItemsFlow = MutableStateFlow<List<BaseMapDisplayItem>>(emptyList())

    // Trigger the update of the offline maps areas list in  UIState
    private fun updateOfflineMapsAreasList() {
        viewModelScope.launch {
            // Read once per call, so a preference change made after this point is not seen by
            // later emissions of this collector.
            val selectedOfflineMapAreaId = UserPrefUtils.getStringPref(
                "pk_selected_offline_map_area", ""
            )
            // collectLatest cancels work still running for an older list when a newer one arrives,
            // and it runs until viewModelScope is cancelled. Each call starts another collector.
            mapRepository.offlineMapAreasFlow.collectLatest { offlineMapAreas ->
                emitMapState(
                    updateMapState(
                        // This list will be used to show on UI.
                        offlineMapAreas.map { OfflineMapAreaListItem.fromOfflineMapArea(it) },
                        selectedOfflineMapAreaId
                    )
                )
            }
        }
    }

    /**
     * Fetch the offline maps areas list from repo
     */
    suspend fun getOfflineMapsAreasList(): List<OfflineMapAreaListItem> {
        // Both the repository read and the mapping run on the IO dispatcher, so callers on the
        // main thread are not blocked.
        return withContext(Dispatchers.IO) {
            mapRepository.getOfflineMapAreas().map { OfflineMapAreaListItem.fromOfflineMapArea(it) }
        }
    }

    /**
     * Called when search icon is clicked in base maps
     */
    suspend fun onBaseMapSearch(searchText: String?) {
        // When offline or with no base maps loaded, nothing is emitted and the displayed items
        // keep their previous value.
        if (connectivityUtil.isConnected.value && uiState.value.portalAndDefaultBaseMaps.isNotEmpty()) {
            // A null or blank search restores the full list.
            if (searchText.isNullOrBlank()) {
                _baseMapDisplayItemsFlow.emit(
                    uiState.value.portalAndDefaultBaseMaps
                )
            } else {
                // Case-insensitive substring match: "topo" matches "World Topographic". Items with
                // a null title never match a non-blank search.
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
        // Only sets the flag. Whether a spinner appears depends on the view observing it.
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
        // Only these three modes show the sheet in this view. Every other mode hands it to the
        // module view. With no collector on that shared flow, the emission is lost.
        when (uiState.value.mapMode.value) {
            MapMode.ADD_CHILD_MAP_MODE,
            MapMode.DOMAIN_ITEM_MAP_MODE,
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                _bottomSheetContent.value = identifyFeaturesType
            }
            else -> {
                _showBottomSheetInModuleView.emit(identifyFeaturesType)
            }
        }
    }

    internal suspend fun openIdentifyFeaturesBottomSheet(identifyFeaturesContent: BottomSheetContent.IdentifyFeaturesContent) {
        // Same mode split as openIdentifyFeaturesTypeBottomSheet.
        when (uiState.value.mapMode.value) {
            MapMode.ADD_CHILD_MAP_MODE,
            MapMode.DOMAIN_ITEM_MAP_MODE,
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                // Only the in-view path sets the navigation request flag. The forwarded path
                // leaves it unchanged.
                setExpandableListNavigationRequest(true)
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
        gisFeatureEventHandler.handleEvent(identifyFeatureUIEvent)
    }

    /**
     * When the map screen receives an action event to perform something on the features this function is called to
     * forward the event to a flow which notifies the view to perform a specific action.
     */
    internal fun onPerformActionOnSelectedFeatures(classificationId: String, selectedFeatures: List<FeatureItem>) {
        // Launched so non-suspending callers can emit. The flow has no replay, so an action
        // emitted while nothing collects is dropped.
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
            // Launched because the caller is not suspending. The target flow is taken from the
            // state current at the time the coroutine runs.
            uiState.value.highlightFeatureOnMap.emit(featureItem)
        }
    }

    /**
     * Used to notify the ui when to expand a bottom sheet [halfExpand] value set by the view of the current bottom
     * sheet in effect.
     */
    internal fun onBottomSheetExpandState(halfExpand: Boolean) {
        // The view reports the state, and this model only stores it.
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
        // Whether the feature may be selected is computed from the parent and child domain item
        // lists as they are at call time.
        val allowSelectFeature = gisFeatureEventHandler.featureItemEnabled(
            helper = identifyFeaturesHelper,
            featureItem = featureItem,
            parentDomainItems = uiState.value.filteredDomainItemList.value,
            childDomainItems = uiState.value.childDomainItems.value
        )
        gisFeatureEventHandler.navigateToFeatureDetailScreen(
            featureItem = featureItem,
            allowSelectFeature = allowSelectFeature,
            domainItemId = domainItemId,
            mapMode = uiState.value.mapMode.value,
            saveNewEditsForPolygonAndPolyline = { feature -> saveNewEditsForPolygonAndPolyline(feature) },
            domainItemDialogDelegate = dialogDelegate,
            onNavigate = onNavigate,
            navigateForResult = navigateForResult
        )
    }

    /**
     * Navigates to the selected domain item, or to the initial domain item if none is selected.
     */
    fun navigateToDomainItemDetailScreen(onNavigate: (String) -> Unit) {
        // The selected item takes precedence and the initial item becomes its parent. If both ids
        // are null, nothing happens.
        if (selectedDomainItemId != null) {
            gisFeatureEventHandler.navigateToDomainItemScreen(
                domainItemId = selectedDomainItemId.toString(),
                parentItemId = initialDomainItemId,
                onNavigate = onNavigate
            )
        } else if (initialDomainItemId != null) {
            gisFeatureEventHandler.navigateToDomainItemScreen(
                domainItemId = initialDomainItemId.toString(),
                parentItemId = null,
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
        viewModelScope.launch {
            gisFeatureEventHandler.createDomainItemWithFeaturesAction(
                classificationId = classificationId,
                isCreateRelatedActivity = isCreateRelatedActivity,
                domainItemDialogDelegate = dialogDelegate,
                createDomainItemHelper = createDomainItemHelper,
                gisAssetDomain = _uiState.value.gisAssetModel,
                geofenceId = _uiState.value.parentDomainItemId
            )
        }
    }

    /**
     * This flow lives in the companion object, so all instances share it and it outlives any
     * single view model. It has no replay, so events sent before a client starts collecting are
     * lost.
     */
    companion object {
        // used to emit events from common code that require handling in an app where the map feature module
        // is used
        private val globalMapEventFlow = MutableSharedFlow<GlobalMapEvent>()

        // used by clients to collect events emitted by the map feature module and respond accordingly
        fun getGlobalMapEventFlow(): MutableSharedFlow<GlobalMapEvent> {
            // The mutable flow is returned, so clients can emit into it as well as collect from
            // it.
            return globalMapEventFlow
        }
    }
}
