package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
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
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

open class MapViewModel constructor(
    val mapRepository: MapRepository,
    private val initialDomainItemId: Long?,

    private val dialogDelegate: DomainItemDialogDelegate,
    private val connectivityUtil: ConnectivityUtil,
): ViewModel() {
    companion object {
        /**
         * Shared by every instance through the companion object; with no replay, events emitted
         * while nothing collects are lost.
         */
        val globalMapEventFlow = MutableSharedFlow<GlobalMapEvent>()
    }

    val uiState: StateFlow<CommonMapUiState> = MutableStateFlow(
        CommonMapUiState()
    )

    /**
     * Has no replay or buffer: emit suspends until current collectors receive the content, and it
     * is dropped if none are collecting.
     */
    internal val _showBottomSheetInModuleView = MutableSharedFlow<BottomSheetContent>()

    internal val _bottomSheetContent = mutableStateOf<BottomSheetContent>(
        BottomSheetContent(
            state = BottomSheetState.DUMMY_CONTENT,
        )
    )

    private val halfExpand = mutableStateOf( false)
    internal val _progressBarState = mutableStateOf(false)
    private var _performActionOnSelectedFeatures = MutableSharedFlow<Pair<String, List<FeatureItem>>>()
    /**
     * Properties initialize top-down, so this helper receives the view model while
     * gisFeatureEventHandler and _baseMapDisplayItemsFlow are still uninitialized; its constructor
     * must not read them.
     */
    private var identifyFeaturesHelper = IdentifyFeaturesHelper(this)

    internal val gisFeatureEventHandler = GisFeatureEventHandler(this)

    private val _baseMapDisplayItemsFlow = MutableStateFlow<List<BaseMapDisplayItem>>(emptyList())

    /**
     * Collect the latest offline map areas.
     */
    private fun updateOfflineMapsAreasList() {
        // collectLatest cancels the block for an older emission when a newer one arrives;
        // collection lasts until viewModelScope is cancelled.
        viewModelScope.launch {
            mapRepository.offlineMapAreasFlow.collectLatest { offlineMaps ->
            }
        }
    }

    /**
     * Get the offline map areas list for the selected web map id.
     * @param selectedWebMapId: String? The selected web map id.
     * @return List<OfflineMapAreaListItem> The offline map areas list.
     */
    suspend fun getOfflineMapsAreasList(selectedWebMapId: String? = null): List<OfflineMapAreaListItem> {
        // The repository call and mapping run on the IO dispatcher; the caller resumes in its own
        // context with the list.
        return withContext(Dispatchers.IO) {
            mapRepository.getOfflineMapAreas(selectedWebMapId).map { offlineMapArea ->
                OfflineMapAreaListItem.fromOfflineMapArea(offlineMapArea)
            }
        }
    }

    /**
     * Search the base maps list.
     * @param searchText: String? The search text.
     */
    suspend fun onBaseMapSearch(searchText: String?) {
        // Search only acts while connected and when a base map list exists; otherwise nothing is
        // emitted and the displayed list keeps its previous contents.
        if (connectivityUtil.isConnected().value && uiState.value.portalAndDefaultBaseMaps.isNotEmpty()) {
            // Null, empty or whitespace-only text restores the full list.
            if (searchText.isNullOrBlank()) {
                // Reset to full list
                _baseMapDisplayItemsFlow.emit(uiState.value.portalAndDefaultBaseMaps)
            } else {
                // Filter base maps
                val filteredBaseMaps = uiState.value.portalAndDefaultBaseMaps.filter { item ->
                    item.title?.contains(searchText, ignoreCase = true) == true
                }
                // Titles are matched as case-insensitive substrings, and a null title never
                // matches; "map" keeps "Street Map" but drops an untitled entry.
                _baseMapDisplayItemsFlow.emit(filteredBaseMaps)
            }
        }
    }

    /**
     * Show the progress bar.
     */
    fun showProgress() {
        _progressBarState.value = true
    }

    /**
     * Hide the progress bar.
     */
    fun hideProgress() {
        _progressBarState.value = false
    }

    /**
     * Open the identify feature type bottom sheet.
     */
    internal suspend fun openIdentifyFeaturesTypeBottomSheet(content: BottomSheetContent.IdentifyFeaturesType) {
        // Three map modes show the sheet through this view model's own content state; every other
        // mode hands it to the module view.
        when (uiState.value.mapMode.value) {
            MapMode.ADD_CHILD_MAP_MODE,
            MapMode.DOMAIN_ITEM_MAP_MODE,
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE,
             -> {
                _bottomSheetContent.value = content
            }
            else -> { _showBottomSheetInModuleView.emit(content) }
        }
    }

    /**
     * Open the identify features bottom sheet.
     */
    internal suspend fun openIdentifyFeaturesBottomSheet(content: BottomSheetContent.IdentifyFeaturesContent) {
        when (uiState.value.mapMode.value) {
            MapMode.ADD_CHILD_MAP_MODE,
            MapMode.DOMAIN_ITEM_MAP_MODE,
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE,
             -> {
                // Unlike the type sheet, this sheet also sets the expandable list navigation
                // request before its content is swapped in.
                setExpandableListNavigationRequest(true)
                _bottomSheetContent.value = content
            }
            else -> { _showBottomSheetInModuleView.emit(content) }
        }
    }

    /**
     * Forward identify feature result UI events to the event handler.
     */
    private fun onIdentifyFeatureResultsUIEvent(event: IdentifyFeatureUIEvents) {
        gisFeatureEventHandler.handleEvent(event)
    }

    /**
     * Perform an action on the selected features list.
     * @param classificationId: String The classification id.
     * @param selectedFeatures: List<FeatureItem> The selected features.
     */
    internal fun onPerformActionOnSelectedFeatures(classificationId: String, selectedFeatures: List<FeatureItem>) {
        // Launched so that non-suspending callers can emit into the shared flow.
        viewModelScope.launch {
            _performActionOnSelectedFeatures.emit(Pair(classificationId, selectedFeatures))
        }
    }

    /**
     * Highlight the feature on the map.
     * @param featureItem: FeatureItem The feature item.
     */
    internal fun onHighlightFeatureOnMap(featureItem: FeatureItem) {
        viewModelScope.launch {
            uiState.value.highlightFeatureOnMap.emit(featureItem)
        }
    }

    /**
     * Set the bottom sheet expand state.
     * @param state: Boolean The expand state.
     */
    internal fun onBottomSheetExpandState(state: Boolean) {
        halfExpand.value = state
    }

    /**
     * Navigate to the feature detail screen.
     * @param featureItem: FeatureItem The feature item.
     */
    internal fun onNavigateToFeatureDetailScreen(featureItem: FeatureItem,
                                        onNavigate: (String) -> Unit,
                                        onNavigateForResult: suspend (String) -> Any?) {

        // Evaluated from the filtered and child domain item lists as they are at the moment of the
        // call.
        val isLinkedToDomainItemMode =
            gisFeatureEventHandler.featureItemEnabled(
                identifyFeaturesHelper,
                featureItem,
                uiState.value.filteredDomainItemList.value,
                uiState.value.childDomainItems.value)

        // Actions taken on selected features from the detail screen use
        // DOMAIN_ITEM_CLASSIFICATION_ID.
        gisFeatureEventHandler.navigateToFeatureDetailScreen(
                featureItem = featureItem,
                isLinkedToDomainItemMode = isLinkedToDomainItemMode,
                domainItemId = domainItemId,
                mapMode = uiState.value.mapMode.value,
                onPerformActionOnSelectedFeatures = { onPerformActionOnSelectedFeatures(FeaturesUtil.DOMAIN_ITEM_CLASSIFICATION_ID, it) },
                dialogDelegate = dialogDelegate,
                 onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult
                )
    }

    /**
     * Navigate to the domain item detail screen, using the selected domain item
     * and falling back to the initial one.
     */
    fun navigateToDomainItemDetailScreen(onNavigate: (String) -> Unit) {

        // The selected id takes priority and passes the initial id along; the initial id is used
        // only when nothing is selected. If both are null, nothing navigates.
        selectedDomainItemId?.let {
            gisFeatureEventHandler.navigateToDomainItemScreen(selectedDomainItemId.toString(), initialDomainItemId, onNavigate)
        } ?: initialDomainItemId?.let {
            gisFeatureEventHandler.navigateToDomainItemScreen(initialDomainItemId.toString(), null, onNavigate)
        }
    }

}
