package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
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
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

open class MapViewModel(
    private val mapRepository: MapRepository,
    //  used for check if the current map screen displaying from inside the domain item content or in the map module alone
    private val initialDomainItemId: Long?,
    val dialogDelegate: DomainItemDialogDelegate,
    private val connectivityUtil: ConnectivityUtil
) : ViewModel() {

    private val _uiState = MutableStateFlow(CommonMapUiState())
    val uiState = _uiState.asStateFlow()

    // Region : for showing/hiding content layouts in module view ie (Domain Item and Child Map List)
    private val _showBottomSheetInModuleView = MutableSharedFlow<BottomSheetContent?>(extraBufferCapacity = 1)

    // Region : for bottom sheet
    private val _bottomSheetContent =
        mutableStateOf<BottomSheetContent?>(null)

    // MutableState to control whether the initial state of the modal bottom sheet is expanded.
    private val halfExpand = mutableStateOf(false)

    // MutableState to control the visibility of the progress bar for the GIS map screen
    private val _progressBarState = mutableStateOf(false)

    /**
     * No replay and no buffer, so an emission with no active collector is dropped and not
     * delivered later.
     */
    private var _performActionOnSelectedFeatures =
        MutableSharedFlow<Pair<String, List<FeatureItem>>>()

    // Helper for identify feature results
    private var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper(dictionaryReader, domainHelper())

    /**
     * GisFeatureEventHandler for feature interactions
     * Handles feature click and selected feature interaction events and delegates
     * platform-specific dialog-related logic to [DomainItemDialogDelegate].
     */
    private val gisFeatureEventHandler = GisFeatureEventHandler(
        identifyFeaturesHelper,
        dictionaryReader,
        userSettingsReader,
        { count -> onSelectableFeatureCount(count) },
        viewModelScope
    )

    private var selectedDomainItemId: Long? = null

    /**
     * Starts empty and only fills once onBaseMapSearch emits.
     */
    private val _baseMapDisplayItemsFlow = MutableStateFlow<List<BaseMapDisplayItem>>(emptyList())

    suspend fun onBaseMapSearch(searchText: String?) {
        // When offline the search does nothing, so the displayed list keeps whatever it last held
        // rather than being cleared.
        if (!connectivityUtil.isConnected().value) return
        // With no portal or default base maps there is nothing to filter, and the displayed list
        // is left unchanged.
        if (uiState.value.portalAndDefaultBaseMaps.isEmpty()) return

        // A null, empty or whitespace-only query restores the full list instead of filtering.
        if (searchText.isNullOrBlank()) {
            _baseMapDisplayItemsFlow.emit(uiState.value.portalAndDefaultBaseMaps)
        } else {
            _baseMapDisplayItemsFlow.emit(
                uiState.value.portalAndDefaultBaseMaps.filter {
                    // Case-insensitive substring match, so "street" matches a title "Streets".
                    // Items with a null title never match a non-blank query.
                    it.title?.contains(searchText, ignoreCase = true) ?: false
                }
            )
        }
    }

    /**
     * Function to show the progress bar
     */
    fun showProgress() {
        _progressBarState.value = true
    }

    /**
     * Function to hide the progress bar
     */
    fun hideProgress() {
        _progressBarState.value = false
    }

    // Region : Identify features width type

    /**
     * Opens a bottom sheet for selecting a feature type (layer) based on the current map mode.
     *
     * When the map mode is ADD_CHILD_MAP_MODE, DOMAIN_ITEM_MAP_MODE, or VIEW_ASSOCIATED_ASSETS_MODE,
     * the bottom sheet content is directly set. Otherwise, the bottom sheet request is emitted to
     * the module view event flow.
     *
     * @param bottomSheetContent The content to display in the bottom sheet.
     */
    internal suspend fun openIdentifyFeaturesTypeBottomSheet(bottomSheetContent: BottomSheetContent.IdentifyFeaturesType) {
        // These three modes show the sheet in this screen's own sheet state. Every other mode
        // hands it to the module view through a shared flow whose one-slot buffer lets the emit
        // finish without waiting for a slow collector.
        when (uiState.value.mapMode.value) {
            MapMode.ADD_CHILD_MAP_MODE,
            MapMode.DOMAIN_ITEM_MAP_MODE,
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> _bottomSheetContent.value = bottomSheetContent

            else -> _showBottomSheetInModuleView.emit(bottomSheetContent)
        }
    }

    // Region : Identify features

    /**
     * Opens an identify features bottom sheet with detailed feature information.
     * This function handles displaying identify feature results to the user in different ways
     * depending on the current map mode.
     *
     * Behavior based on current map mode:
     * - In ADD_CHILD_MAP_MODE, DOMAIN_ITEM_MAP_MODE, or VIEW_ASSOCIATED_ASSETS_MODE:
     *   1. Sets expandable list navigation request to true
     *   2. Directly sets the bottom sheet content
     *
     * - In other modes:
     *   Emits the bottom sheet request to [_showBottomSheetInModuleView]
     *
     * @param bottomSheetContent Content to display in the identify features bottom sheet
     */
    internal suspend fun openIdentifyFeaturesBottomSheet(bottomSheetContent: BottomSheetContent.IdentifyFeaturesContent) {
        when (uiState.value.mapMode.value) {
            MapMode.ADD_CHILD_MAP_MODE,
            MapMode.DOMAIN_ITEM_MAP_MODE,
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                // The navigation request is set before the content is assigned, so both are in
                // place once the sheet content changes.
                setExpandableListNavigationRequest(true)
                _bottomSheetContent.value = bottomSheetContent
            }

            else -> _showBottomSheetInModuleView.emit(bottomSheetContent)
        }
    }

    // Event Handlers

    /**
     * Handles identify feature related UI events.
     * Delegates the event to [GisFeatureEventHandler].
     *
     * @param event Identify feature UI event to process
     */
    private fun onIdentifyFeatureResultsUIEvent(event: IdentifyFeatureUIEvents) {
        gisFeatureEventHandler.handleEvent(event)
    }

    /**
     * Performs actions on selected features.
     * Emits the classification ID and the selected features to the selected-features action flow.
     *
     * @param classificationId The ID of the classification.
     * @param selectedFeatures The list of selected FeatureItem objects.
     */
    internal fun onPerformActionOnSelectedFeatures(
        classificationId: String,
        selectedFeatures: List<FeatureItem>
    ) {
        // Emitted from viewModelScope so callers need not suspend. If nothing is collecting at
        // that moment, the pair is lost.
        viewModelScope.launch {
            _performActionOnSelectedFeatures.emit(
                Pair(
                    classificationId,
                    selectedFeatures
                )
            )
        }
    }

    /**
     * Highlights a feature on the map.
     *
     * This function is responsible for triggering the highlighting of a feature on the map when the user interacts with an item in the features list.
     *
     * @param featureItem The FeatureItem object representing the feature to be highlighted.
     */
    internal fun onHighlightFeatureOnMap(featureItem: FeatureItem) {
        viewModelScope.launch {
            uiState.value.highlightFeatureOnMap.emit(featureItem)
        }
    }

    internal fun onBottomSheetExpandState(halfExpand: Boolean) {
        // Qualified with the class label because the parameter has the same name as the property.
        this@MapViewModel.halfExpand.value = halfExpand
    }

    /**
     * Handles navigation to feature detail screen.
     *
     * @param featureItem The FeatureItem object representing the feature for which details are requested.
     * @param onNavigateToFeatureDetailScreen A lambda function to be executed for navigation to the feature detail screen.
     * @param selectFeatureAttachmentLambda A suspending lambda used for navigation that returns a result.
     */
    internal fun onNavigateToFeatureDetailScreen(featureItem: FeatureItem, onNavigateToFeatureDetailScreen: (String) -> Unit, selectFeatureAttachmentLambda: suspend (String) -> Any?) {
        // Whether the feature is enabled is worked out from the filtered and child domain item
        // lists as they are at call time.
        gisFeatureEventHandler.navigateToFeatureDetailScreen(
            featureItem,
            gisFeatureEventHandler.featureItemEnabled(
                identifyFeaturesHelper,
                featureItem,
                uiState.value.filteredDomainItemList.value,
                uiState.value.childDomainItems.value
            ),
            domainItemId,
            uiState.value.mapMode.value,
            { selectedFeatures ->
                setSelectedFeatures(selectedFeatures)
            },
            dialogDelegate,
            onNavigateToFeatureDetailScreen,
            selectFeatureAttachmentLambda
        )
    }

    /**
     * Opens the domain item detail screen for the selected domain item, or for the initial one if none is selected.
     */
    fun navigateToDomainItemDetailScreen(onNavigate: (String) -> Unit) {
        // A selected domain item takes precedence, and the initial id is passed along with it.
        if (selectedDomainItemId != null) {
            gisFeatureEventHandler.navigateToDomainItemScreen(
                selectedDomainItemId.toString(),
                initialDomainItemId,
                onNavigate
            )
        } else {
            // With neither a selected nor an initial id, no navigation happens.
            initialDomainItemId?.let {
                gisFeatureEventHandler.navigateToDomainItemScreen(
                    it.toString(),
                    null,
                    onNavigate
                )
            }
        }
    }

    /**
     * Initiates creation of domain item with selected features
     *
     * @param classificationId Classification ID (top bar layer selection)
     * @param isCreateRelatedActivity whether the event originated from a Create Related Activity menu option
     */
    fun createDomainItemWithFeaturesAction(
        classificationId: String,
        isCreateRelatedActivity: Boolean = false
    ) {
        // Returns at once. The work runs in viewModelScope, and onCreateRelatedActivity launches
        // its own coroutine again.
        viewModelScope.launch {
            onCreateRelatedActivity(classificationId, isCreateRelatedActivity)
        }
    }

    /**
     * Initiates creation of domain item with selected features
     *
     * @param classificationId Classification ID (top bar layer selection)
     * @param isCreateRelatedActivity whether the event originated from a Create Related Activity menu option
     */
    internal fun onCreateRelatedActivity(
        classificationId: String,
        isCreateRelatedActivity: Boolean = false
    ) {
        // The asset model and parent id are read when this coroutine runs, not when the function
        // is called.
        viewModelScope.launch {
            gisFeatureEventHandler.createDomainItemWithFeaturesAction(
                classificationId,
                isCreateRelatedActivity,
                dialogDelegate,
                createDomainItemHelper,
                _uiState.value.gisAssetModel,
                _uiState.value.parentDomainItemId
            )
        }
    }

    /**
     * Determines if hierarchy view should be shown based on domain item category
     * Shows hierarchy view only for Asset and Activity category domain items
     *
     * @param domainItemId ID of domain item to check
     * @return true if hierarchy view should be shown, false otherwise
     */
    private suspend fun shouldShowHierarchy(domainItemId: Long): Boolean {
        // The repository lookup runs on the caller's dispatcher, before switching to IO.
        val domainItem = mapRepository.getDomainItemData(domainItemId)
        // Stays false when the item is missing, the reader is null or the category id is empty.
        var shouldShowHierarchy = false
        // Category resolution and the dictionary lookup run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            if (domainItem != null) {
                dictionaryReader?.let { reader ->
                    val categoryId = ComposeJava().getCategoryId(domainItem, reader.value)
                    // An empty category id cannot be looked up, so the result stays false.
                    if (categoryId.isNotEmpty()) {
                        val categoryDictionary =
                            runBlocking { dictionaryReader.categoryDictionary.value?.getCategoryDescriptionForGuid(categoryId) }
                        // Only Asset or Activity categories show the hierarchy, compared ignoring
                        // case. A null description counts as neither.
                        shouldShowHierarchy =
                            (categoryDictionary != null &&
                                    (GisConstant.CATEGORY_NAME_ASSET.equals(categoryDictionary, ignoreCase = true) ||
                                            GisConstant.CATEGORY_NAME_ACTIVITY.equals(categoryDictionary, ignoreCase = true)))
                    }
                }
            }
        }
        return shouldShowHierarchy
    }
}
