package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

open class MapViewModel(
    ) : ViewModel() {

    private val domainItemRepository: DomainItemRepositoryInterface  = TODO("Not yet implemented")
    private val initialDomainItemId: Long? = TODO("Not yet implemented")
    private val filterConfigHelper: FilterConfigHelperInterface = TODO("Not yet implemented")

    private val _uiState: MutableStateFlow<CommonMapUiState> = TODO("Not yet implemented")

    val uiState: StateFlow<CommonMapUiState> = TODO("Not yet implemented")
    private val _identifyButtonState: MutableStateFlow<Boolean> = TODO("Not yet implemented")

    private val _advancedLocateButtonState: MutableStateFlow<Boolean> = TODO("Not yet implemented")

    val _bottomSheetContent: MutableState<BottomSheetContent> = TODO("Not yet implemented")

    /**
     * Shared flow for actions performed on identified features.
     */
    private var _performActionOnSelectedFeatures: MutableSharedFlow<Pair<String, List<FeatureItem>>> = TODO("Not yet implemented")
    private var identifyFeaturesHelper: IdentifyFeaturesHelper = TODO("Not yet implemented")

    /**
     * Set to null whenever a domain or child domain item header is closed.
     */
    internal var selectedDomainItemId: Long? = null

    /**
     * Applies the filters of each filtered classification to the original domain item list
     * and shows the resulting items on the map.
     */
    suspend fun filterDomainItemsList() {
        // When no classification has a filter applied this returns at once, so
        // filteredDomainItemList keeps whatever it held before.
        if (filterConfigHelper.isFilterAppliedForAnyClassification().not()) return
        val activityFilterOptionsStateMap = filterConfigHelper.getClassificationFilterOptionsStateMap()
        // Original items are grouped by classificationId in a mutable map, so filtered groups can
        // replace their entries while classifications without a filter keep all their items. If
        // the original list is null the map is null and nothing below updates state.
        var activityTypeDomainItemsMap =
            _uiState.value.originalDomainItemList.value?.groupBy { it.classificationId }
            ?.mapValues {
                it.value.toPersistentList()
            }?.toMutableMap()
        activityFilterOptionsStateMap.forEach { entry ->
            val classificationId = entry.key
            val classificationFilterOptionsList = entry.value
            val isFilterApplied = filterConfigHelper
                .isFilterApplied(classificationId)
            if (isFilterApplied) {
                val domainItemsForClassificationId =
                    activityTypeDomainItemsMap?.get(classificationId)
                val filteredDomainItemsForClassificationId =
                    when {
                        /**
                         * If isFilterApplied is true but the filter associated with that specific classification is empty, keep all
                         * domain items for the given classification.
                         * When all filterOptions are unchecked, the isFilterApplied returns `true`.
                         * Without this explicit case, the filtered list would be empty for that particular classification instead
                         * of returning all domain items for the given classification.
                        */
                        classificationFilterOptionsList.isEmpty() -> domainItemsForClassificationId
                        // No original items carry this classificationId, so no entry is added for
                        // it.
                        domainItemsForClassificationId == null -> null
                        else -> {
                            domainItemsForClassificationId.filter { domainItem ->
                                domainItemRepository.doesDomainItemMatchFilterConfig(
                                    domainItemId = domainItem.id,
                                    shouldExcludeInProgressAndTerminated = false,
                                    classificationFilterOptionsList = classificationFilterOptionsList,
                                )
                            }
                        }
                    }
                // A null result leaves the group untouched, but an empty filtered list does
                // replace it, which drops every item of that classification. For example, with A
                // and B in c1 and C in c2, and a c1 filter matching only A, the flattened result
                // is A, C.
                if (filteredDomainItemsForClassificationId != null) {
                    activityTypeDomainItemsMap?.put(
                        classificationId,
                        filteredDomainItemsForClassificationId.toPersistentList()
                    )
                }
            }
        }
        activityTypeDomainItemsMap?.values?.flatten()?.let {
            // The map is redrawn only when the list changed; if every item is filtered out, the
            // empty list replaces the previous one, so the map shows no items.
            if (it != _uiState.value.filteredDomainItemList.value) {
                _uiState.value.filteredDomainItemList.value = it.toPersistentList()
                updateDomainItemsInMap()
            }
        }
    }

    /**
     * This method is used to update the state of identify features button.
     */
    fun updateIdentifyButtonUiState(){
        // Each call flips the current value rather than setting it, so two calls restore the
        // original state.
        _identifyButtonState.value = !_identifyButtonState.value
    }

    /**
     * This method is used to update the state of perform action on filtered features.
     */
    suspend fun updatePerformActionOnSelectedFeatures(classificationId: String, featureItems: List<FeatureItem>) {
        _performActionOnSelectedFeatures.emit(Pair(classificationId, featureItems))
    }

    /**
     * This method is used to update the state of advanced locate button.
     */
    fun updateAdvancedLocateButtonUiState(enabled: Boolean) {
        _advancedLocateButtonState.value = enabled
    }

    /**
     * Refreshes the actions of the current details header, reloads the child domain items of the
     * initial domain item and redraws their graphics on the map.
     */
    suspend fun updateChildDomainItems() {
        uiState.value.actions = getActions(detailsHeader?.domainItemId ?: -1L)
        uiState.value._childDomainItems.value =
            initialDomainItemId?.let { domainItemRepository.getChildDomainItemsForParent(parentId = it) }
        // Graphics are redrawn after the child list is replaced, so they reflect the newly loaded
        // children. With no initial domain item id the child list becomes null.
        updateChildDomainItemGraphics()
    }

    /**
     * Resets the state that belongs to the bottom sheet content being closed.
     */
    fun onBottomSheetClose(closable: BottomSheetContent) {
        when(closable){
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
                // Turning the button state off here makes a later openMainBottomSheet in
                // ADVANCE_LOCATE_MODE show None.
                _advancedLocateButtonState.value = false
            }
            is BottomSheetContent.GisItemHeaderContent -> {
                selectedMapActivityValue = null
                _uiState.value.selectedFeatureItem.value = null
                onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
            }
            is BottomSheetContent.DomainItemHeaderContent -> {
                // Header contents for domain and child items also clear detailsHeader, so a later
                // openMainBottomSheet falls through to None. Closing a GIS item header keeps
                // detailsHeader.
                detailsHeader = null
                selectedDomainItemId = null
                selectedMapActivityValue = null
                _uiState.value.selectedFeatureItem.value = null
                onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
            }
            is BottomSheetContent.ChildDomainItemHeaderContent -> {
                detailsHeader = null
                selectedDomainItemId = null
                selectedMapActivityValue = null
                _uiState.value.selectedFeatureItem.value = null
                onMapEvent(MapEvent.ResetActivityViewOnMapEvent)
            }
            is BottomSheetContent.AssetItemsListContent -> {
                // Unlike the identify contents, this keeps the identified features and only drops
                // the query results.
                identifyFeaturesHelper.clearState()
                identifyFeaturesHelper.identifyQueryResults = null
            }
            else -> {}
        }
    }

    /**
     * Updates the bottom sheet content; when the sheet is dismissed, the current content is closed first.
     */
    fun updateBottomSheetState(bottomSheetContent: BottomSheetContent) {
        // The close handler must read the current content before it is overwritten. It runs only
        // when the sheet is dismissed with None, so switching straight from one content to another
        // skips that cleanup.
        if (bottomSheetContent is BottomSheetContent.None)
            onBottomSheetClose(_bottomSheetContent.value)
        _bottomSheetContent.value = bottomSheetContent
    }

    /**
     * Opens the main bottom sheet based on the selected feature type and map mode.
     * Handles different map modes and feature types to display the appropriate content.
     */
    fun openMainBottomSheet() {
        when (uiState.value.mapMode.value) {
            MapMode.DOMAIN_ITEM_MAP_MODE,
            MapMode.VIEW_ASSOCIATED_ASSETS_MODE,
            MapMode.VIEW_ASSETS_MODE-> {
                val bottomSheetIsClosable = true
                when(detailsHeader?.type) {
                    FeatureType.GIS_ITEM -> updateBottomSheetState(BottomSheetContent.GisItemHeaderContent(bottomSheetIsClosable))
                    FeatureType.DOMAIN_ITEM -> updateBottomSheetState(BottomSheetContent.DomainItemHeaderContent(bottomSheetIsClosable))
                    FeatureType.CHILD_DOMAIN_ITEM -> updateBottomSheetState(BottomSheetContent.ChildDomainItemHeaderContent(bottomSheetIsClosable))
                    else -> updateBottomSheetState(BottomSheetContent.None)
                }
            }
            MapMode.FEATURE_SELECTION_MODE -> {
                when(detailsHeader?.type) {
                    FeatureType.GIS_ITEM -> updateBottomSheetState(BottomSheetContent.GisItemHeaderContent(true))
                    FeatureType.DOMAIN_ITEM -> updateBottomSheetState(BottomSheetContent.DomainItemHeaderContent(true))
                    FeatureType.CHILD_DOMAIN_ITEM -> updateBottomSheetState(BottomSheetContent.ChildDomainItemHeaderContent(true))
                    else -> updateBottomSheetState(BottomSheetContent.None)
                }
            }
            MapMode.ADVANCE_LOCATE_MODE -> {
                // The advanced locate sheet opens only while the button state is enabled.
                if (_advancedLocateButtonState.value)
                    updateBottomSheetState(BottomSheetContent.AdvancedLocateContent(true))
                else
                    updateBottomSheetState(BottomSheetContent.None)
            }
            // DRAW_MODE and GIS_FEATURE_MAP_MODE are the only modes that pass false as the first
            // argument.
            MapMode.DRAW_MODE -> {
                updateBottomSheetState(BottomSheetContent.CollectFeatureBottomSheetContent(false, true))
            }
            MapMode.ADD_CHILD_MAP_MODE -> {
                when(detailsHeader?.type) {
                    FeatureType.GIS_ITEM -> updateBottomSheetState(BottomSheetContent.GisItemHeaderContent(true))
                    FeatureType.DOMAIN_ITEM -> updateBottomSheetState(BottomSheetContent.DomainItemHeaderContent(true))
                    FeatureType.CHILD_DOMAIN_ITEM -> updateBottomSheetState(BottomSheetContent.ChildDomainItemHeaderContent(true))
                    else -> updateBottomSheetState(BottomSheetContent.None)
                }
            }
            // The GIS item header opens regardless of the detailsHeader type.
            MapMode.GIS_FEATURE_MAP_MODE -> updateBottomSheetState(BottomSheetContent.GisItemHeaderContent(false))
            else -> updateBottomSheetState(BottomSheetContent.None)
        }

    }
}
