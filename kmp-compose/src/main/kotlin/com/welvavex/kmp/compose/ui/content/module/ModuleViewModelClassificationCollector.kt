/*
 * Reacts to each emitted classification id by rebuilding the view model's list, query, activity
 * type and map state in one pass. The grouped item list feeds either a saved-query event (asset
 * classifications) or search filtering plus list and query updates (other classifications). After
 * that, the matching activity type updates the bottom sheet, the paging flags and the title. Two
 * map events are then emitted in a fixed order.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Rebuilds list, query, activity type and map state when the selected classification changes. */
internal class ModuleViewModelClassificationCollector(
    private val viewModel: ModuleViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null emission returns before any state is touched.
        val newClassificationId = value ?: return
        // Groups every loaded item by classification id so one classification's items can be
        // looked up directly.
        val totalDomainItemList = viewModel._listUiState.value.totalDomainItemList
            .groupBy { it.classificationId }
            .mapValues { it.value.toPersistentList() }
        // For the all-types item, the groups are flattened back into one list; otherwise the key
        // is GlobalState.currentClassificationId, not the emitted value, and a missing group gives
        // an empty list.
        val domainItemList =
            if (newClassificationId == ModuleViewModel.ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId) {
                totalDomainItemList.values.flatten().toPersistentList()
            } else {
                totalDomainItemList[GlobalState.currentClassificationId] ?: emptyList()
            }

        viewModel.setFilterAttributes()
        viewModel.setSortAttributes()
        if (GlobalState.isAssetClassification) {
            val queriesDisplayItemsList = viewModel.queriesRepository.getQueriesDisplayItem()
            // The saved query id is stored per classification under its id and defaults to -1; a
            // stored 7 matches only the query whose queryId is 7L.
            val queryId = UserPrefUtils.getIntPref(newClassificationId, -1)
            // The saved query is applied through an event only when a query with that id exists.
            queriesDisplayItemsList.find { queryState -> queryState.queryId == queryId.toLong() }
                ?.let { selectedQueryState ->
                    viewModel.raiseEvent(
                        ModuleViewEvents.OnQueryGisFeaturesAndApplySavedQueryEvent(
                            selectedQueryState,
                        ),
                    )
                }
            viewModel._queriesUiState.update { currentState ->
                currentState.copy(
                    viewModel.queriesRepository.getQueriesDisplayItem(),
                )
            }
            // Only the loading flag changes here; the total list is written back unchanged and no
            // filtered list is computed.
            viewModel._listUiState.update { currentState ->
                currentState.copy(
                    totalDomainItemList = viewModel._listUiState.value.totalDomainItemList,
                    isLoadingDomainItems = false,
                )
            }
        } else {
            // Search queries run with assets excluded; the filtered result becomes the shown items
            // and the grouped list is kept as the unfiltered items.
            val modifiedDomainItemList =
                viewModel.applySearchQueries(domainItemList, shouldIncludeAssets = false)
            viewModel.updateListUiState(
                domainItems = modifiedDomainItemList.toPersistentList(),
                unfilteredDomainItems = domainItemList.toPersistentList(),
                allDisplayItems = viewModel._listUiState.value.totalDomainItemList,
                isManualSync = false,
            )
            viewModel._queriesUiState.update { currentState ->
                currentState.copy(
                    viewModel.queriesRepository.getQueriesDisplayItem(),
                )
            }

            val queriesList = viewModel.queriesRepository.getQueriesDisplayItem()
            val queryId = UserPrefUtils.getIntPref(newClassificationId, -1)
            val selectedQueryState = queriesList.find { it.queryId == queryId.toLong() }
            // Persists the selection for this classification, storing -1 when no saved query
            // matched.
            QueriesRepository.setSelectedQueryId(
                selectedQueryState?.queryId?.toInt() ?: -1,
                newClassificationId,
            )
            // The selected query UI is changed only when no filter is applied, falling back to an
            // empty QueryState.
            if (!viewModel.filterConfigHelper.isFilterApplied()) {
                val stateToUpdate = selectedQueryState ?: QueryState()
                viewModel.updateSelectedQueryUiState(stateToUpdate)
            }
        }

        // Runs only if an activity type matches the current classification; otherwise the bottom
        // sheet, paging flags and title keep their values.
        viewModel._uiState.value.activityTypes
            .find { it.classificationId == GlobalState.currentClassificationId }
            ?.let { updatedActivityType ->
                val isAssetQueriesSupported = viewModel.domainItemRepository.isAssetQueriesSupported()
                // The bottom sheet is cleared to None only for contents that
                // shouldResetOnSwitchingActivity reports true for.
                viewModel._uiState.update { currentState ->
                    val newBottomSheetContent =
                        if (BottomSheetContent.shouldResetOnSwitchingActivity(
                                currentState.bottomSheetContent,
                            )
                        ) {
                            BottomSheetContent.None
                        } else {
                            currentState.bottomSheetContent
                        }
                    currentState.copy(
                        bottomSheetContent = newBottomSheetContent,
                        selectedActivityTypeId = updatedActivityType,
                        isQueriesSupported = isAssetQueriesSupported,
                    )
                }

                // Restarts on-demand paging at page 1 with scrolling not yet at its end.
                viewModel._listUiState.update { current ->
                    current.copy(isLoadingDomainItems = false, onDemandDomainItemsPage = 1, isEndOfScroll = false)
                }

                viewModel.topAppBarStateHolder.update(
                    viewModel.topAppBarUiState.value.copy(
                        topBarTitle = updatedActivityType.classificationLabel,
                    ),
                )
            }

        // Asset classifications put the map in GIS filter mode; all others use feature selection
        // mode.
        val mapMode = if (GlobalState.isAssetClassification) {
            MapMode.GIS_FILTER_MAP_MODE
        } else {
            MapMode.FEATURE_SELECTION_MODE
        }
        viewModel.uiState.value.onMapEvent.emit(
            MapEvent.OnUpdateActivityType(mapMode = mapMode),
        )
        // Emitted after the activity type update, so saved query features are reset once the new
        // map mode is sent.
        viewModel._uiState.value.onMapEvent.emit(MapEvent.ResetSavedQueriesFeaturesEvent)
    }
}
