/*
 * Holds the map screen's shared state and decides which bottom sheet to show for the current map
 * mode and the type of the selected header item. The UI reads uiState and the Compose-backed
 * _bottomSheetContent. openMainBottomSheet picks the content, and updateBottomSheetState runs the
 * old sheet's cleanup in onBottomSheetClose before it swaps in None. Domain item data, actions and
 * child items come from the repositories. The open methods with empty bodies do nothing here, so
 * each has an effect only where a subclass overrides it.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.repository.workflow.ActionType
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.workflow.DomainItemType

open class MapViewModel(
    private val mapRepository: MapRepository,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val workflowRepository: WorkflowRepositoryInterface,
    private val initialDomainItemId: Long? = null
) : ViewModel() {

    companion object {
        /**
         * Lives in the companion, so every MapViewModel instance shares this one flow. With the
         * default zero replay, an event emitted while nothing collects is lost.
         */
        val globalMapEventFlow = MutableSharedFlow<GlobalMapEvent>()
    }

    /**
     * The fields inside CommonMapUiState are mutable holders of their own, so callers change
     * uiState.value's inner values instead of emitting a new state object.
     */
    internal val _uiState: MutableStateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())
    val uiState: StateFlow<CommonMapUiState> = _uiState.asStateFlow()
    /**
     * Read only in ADVANCE_LOCATE_MODE to decide whether the locate sheet opens, and reset to
     * false when that sheet closes.
     */
    private val _advancedLocateButtonState = MutableStateFlow(false)
    /**
     * A Compose MutableState, so composables that read it recompose when the sheet changes.
     */
    internal val _bottomSheetContent: MutableState<BottomSheetContent> =
        mutableStateOf(BottomSheetContent.None)
    private var identifyFeaturesHelper = IdentifyFeaturesHelper()
    var selectedDomainItemId: Long? = null

    /**
     * Actions come from the header's domain item, but children are loaded for initialDomainItemId.
     * If that is null, the child list becomes null. The graphics hook runs last so it sees the new
     * list.
     */
    suspend fun updateChildDomainItems() {
        // -1 marks that no domain item is shown in the header
        uiState.value.actions = getActions(getDetailsHeader()?.domainItemId ?: -1L)
        uiState.value._childDomainItems.value =
            initialDomainItemId?.let { domainItemRepository.getChildDomainItemsForParent(it) }
        updateChildDomainItemGraphics()
    }

    /**
     * Undoes the selection tied to the sheet being closed. For example, closing
     * IdentifyFeaturesContent clears the helper, resets identified features and emits
     * ResetActivityViewOnMapEvent. None and any content not listed fall into the empty else
     * branch.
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
            // Unlike the identify sheets, this branch also drops the stored query results.
            identifyFeaturesHelper.identifyQueryResults = null
        }

        else -> {

        }
    }

    /**
     * Only clears the header and the selected activity. The visible bottom sheet is left as it is.
     */
    fun clearHeaderContent() {
        setDetailsHeader(null)
        setSelectedMapActivityValue(null)
    }

    /**
     * Cleanup runs only on a switch to None. Going from DomainItemHeaderContent to None sets
     * selectedDomainItemId to null, but going from it straight to GisItemHeaderContent leaves it
     * set.
     */
    fun updateBottomSheetState(bottomSheetContent: BottomSheetContent) {
        if (bottomSheetContent is BottomSheetContent.None) {
            onBottomSheetClose(_bottomSheetContent.value)
        }
        _bottomSheetContent.value = bottomSheetContent
    }

    /**
     * The cast throws if mapMode holds anything other than a MapMode.
     */
    fun openMainBottomSheet() = when (uiState.value.mapMode.value as MapMode) {
        // In these modes the sheet follows the header type and can be closed by the user. With no
        // header or an unmatched type, the sheet is closed.
        MapMode.GIS_FILTER_MAP_MODE,
        MapMode.DOMAIN_ITEM_MAP_MODE,
        MapMode.VIEW_ASSOCIATED_ASSETS_MODE,
        MapMode.VIEW_ASSETS_MODE,
        MapMode.FEATURE_SELECTION_MODE ->
            when (getDetailsHeader()?.type) {
                FeatureType.GisFeature ->
                    updateBottomSheetState(BottomSheetContent.GisItemHeaderContent(isClosable = true))

                FeatureType.DomainItem ->
                    updateBottomSheetState(BottomSheetContent.DomainItemHeaderContent(isClosable = true))

                FeatureType.ChildDomainItem ->
                    updateBottomSheetState(BottomSheetContent.ChildDomainItemHeaderContent(isClosable = true))

                else -> {
                    updateBottomSheetState(BottomSheetContent.None)
                }
            }

        // This mode always shows the GIS header with isClosable false, whatever header is set.
        MapMode.GIS_FEATURE_MAP_MODE -> updateBottomSheetState(
            BottomSheetContent.GisItemHeaderContent(false)
        )

        MapMode.ADVANCE_LOCATE_MODE ->
            if (_advancedLocateButtonState.value)
                updateBottomSheetState(BottomSheetContent.AdvancedLocateContent(true))
            else
                updateBottomSheetState(BottomSheetContent.None)

        // Same mapping from header type to sheet as the first group of modes.
        MapMode.ADD_CHILD_MAP_MODE ->
            when (getDetailsHeader()?.type) {
                FeatureType.GisFeature ->
                    updateBottomSheetState(BottomSheetContent.GisItemHeaderContent(isClosable = true))

                FeatureType.DomainItem ->
                    updateBottomSheetState(BottomSheetContent.DomainItemHeaderContent(isClosable = true))

                FeatureType.ChildDomainItem ->
                    updateBottomSheetState(BottomSheetContent.ChildDomainItemHeaderContent(isClosable = true))

                else -> updateBottomSheetState(BottomSheetContent.None)
            }

        MapMode.DRAW_MODE -> updateBottomSheetState(BottomSheetContent.CollectFeatureBottomSheetContent(false,true))
        else -> {
            // Any mode not listed closes the sheet through the cleanup path.
            updateBottomSheetState(BottomSheetContent.None)
        }
    }

    /**
     * -1 means no item and gives an empty list, as does an id the repository cannot find. For
     * example, an item with type 3 and status 5 gets the workflow actions for (3, 5) minus those
     * whose type equals ActionType.EDIT.value.
     */
    internal fun getActions(domainItemId: Long): List<ActionDisplayItem> {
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
     * The platform-specific update runs before the shared state is set. Passing null clears the
     * stored layers.
     */
    suspend fun updateGISFilterMapLayers(gisFilterMapLayers: Map<String, MapLayerSelectionModel>?) {
        updateGISFilterMapLayersForIOS(gisFilterMapLayers)
        uiState.value.gisFilterMapLayers.value = gisFilterMapLayers
    }

    fun handleDialogActions(dialogState: DialogState, onSave: (Any) -> Unit) {
        // Returns at once. The work runs in viewModelScope, so it is cancelled together with the
        // view model.
        viewModelScope.launch {
            handleDialogActionsCoroutine(
                dialogState = dialogState,
                mapViewModel = this@MapViewModel,
                onSave = onSave
            )
        }
    }

    /**
     * The default id is evaluated on each call. A null id returns null without querying the
     * repository.
     */
    fun getDomainItemData(domainItemId: Long? = getDomainItemId()): DomainItemData? {
        return if (domainItemId != null) {
            mapRepository.getDomainItemData(domainItemId)
        } else {
            null
        }
    }

    suspend fun getDetailsHeader(
        domainItemId: Long,
        type: FeatureType
    ): DetailsHeader? {
        // Returns null when the item is missing or its type id is not in the config cache, so no
        // header is built from partial data.
        val domainItem = domainItemRepository.getDomainItem(domainItemId) ?: return null
        val domainItemType: DomainItemType =
            mapRepository.configCacheInterface.domainItemTypeCache[domainItem.domainItem.domainitemtype_id] ?: return null

        return getHeaderCardForDomainItem(domainItem.domainItem, domainItemType, type)
    }

    open suspend fun updateDomainItemsInMap() {}

    open suspend fun loadOfflineWebMap(
        webMapId: String?,
        portalId: String?
    ): Result<Any> = runCatching { }

    open suspend fun updateChildDomainItemGraphics() {}

    open fun clearSavedQueryGraphics() {}

    open suspend fun updateSavedQueryGraphics() {}

    open fun lengthGeodetic(geometry: MapGeometry) {}

}
