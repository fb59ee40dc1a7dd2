/*
 * Rebuilds the module screen's list, query, top bar and map state on the shared view model
 * whenever a new classification id is collected from a flow. It groups the view model's full item
 * list by classification and picks the items to show. Non-asset classifications then re-apply
 * search queries and restore the saved query into list state. Asset classifications instead raise
 * an event to re-run the saved query against GIS features. Both paths then sync grouped queries,
 * the selected activity, pagination and the title, and finally send two map events in a fixed
 * order.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ClassificationIdCollector(private val viewModel: ModuleViewModel) :
    FlowCollector<String?> {
    override suspend fun emit(newClassificationId: String?) {
        // A null id returns at once and leaves every piece of state untouched.
        newClassificationId ?: return

        // Items are keyed by their classification id, which can be null, so unclassified items
        // form their own group.
        val totalDomainItemList: Map<String?, PersistentList<DomainItemListDisplayItem>> =
            viewModel._listUiState.value.totalDomainItemList.groupBy { it.classificationId }
                .mapValues { it.value.toPersistentList() }

        // if the activity type is ALL_ACTIVITY_TYPES, then the UI will show all the activity in one page
        val domainItemList: List<DomainItemListDisplayItem> =
            when (newClassificationId) {
                // The all-activity-types item gets every group flattened back into one list.
                ModuleViewModel.ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId -> {
                    totalDomainItemList.values.flatten().toPersistentList()
                }

                else -> {
                    // The lookup uses the global current classification rather than the emitted
                    // id, so the result depends on that global; an unknown key yields an empty
                    // list.
                    totalDomainItemList[GlobalState.currentClassificationId] ?: run {
                        emptyList()
                    }
                }
            }

        // Filter and sort attributes are set before the search queries below run over the items.
        viewModel.setFilterAttributes()

        viewModel.setSortAttributes()

        if (GlobalState.isAssetClassification.not()) {
            val modifiedDomainItemList =
                viewModel.applySearchQueries(
                    domainItems = domainItemList,
                    includeFilterAttributes = false,
                )

            // The filtered list holds the query result, the total filter list holds the unqueried
            // selection, and the full list is passed through unchanged.
            viewModel.updateListUiState(
                filteredDomainItemList = modifiedDomainItemList.toPersistentList(),
                totalFilterDomainItemList = domainItemList.toPersistentList(),
                totalDomainItemList = viewModel._listUiState.value.totalDomainItemList,
                isError = false,
            )

            viewModel._queriesUiState.update {
                viewModel._queriesUiState.value.copy(queriesList = viewModel.queriesRepository.getQueriesDisplayItem())
            }

            // restore last query from shared pref when switching activities
            val queriesDisplayItemsList = viewModel.queriesRepository.getQueriesDisplayItem()
            // The saved query id is stored per classification id, with -1 returned when nothing
            // was saved.
            val lastQueryId: Int =
                viewModel.userPreferences.getIntPref(newClassificationId, -1)
            // The stored Int is widened to Long to compare with each query's id.
            val lastQuery = queriesDisplayItemsList.find { it.queryId == lastQueryId.toLong() }

            // The selection is recorded as -1 when no saved query matches.
            QueriesRepository.setSelectedQueryId(
                lastQuery?.queryId?.toInt() ?: -1,
                newClassificationId
            )

            // The selected query is replaced only while no filter is applied, falling back to an
            // empty QueryState.
            if (!viewModel.filterConfigHelper.isFilterApplied()) {
                viewModel.updateSelectedQueryUiState(
                    lastQuery ?: QueryState()
                )
            }
        } else {
            viewModel.queriesRepository.getQueriesDisplayItem().let { definitionQueriesList ->
                val lastQueryId: Int =
                    viewModel.userPreferences.getIntPref(
                        newClassificationId,
                        -1
                    )

                val lastQuery =
                    definitionQueriesList.find { it.queryId == lastQueryId.toLong() }

                // With no matching saved query, no GIS query event is raised and nothing is
                // restored.
                if (lastQuery != null) {
                    viewModel.raiseEvent(
                        ModuleViewEvents.OnQueryGisFeaturesAndApplySavedQueryEvent(lastQuery),
                    )
                }
            }
            viewModel._queriesUiState.update {
                viewModel._queriesUiState.value.copy(queriesList = viewModel.queriesRepository.getQueriesDisplayItem())
            }
            viewModel._listUiState.update {
                it.copy(
                    totalDomainItemList = viewModel._listUiState.value.totalDomainItemList,
                    isOpenAssetDetailsScreen = false,
                )
            }
        }

        // The grouped view is chosen by comparing the id with this literal string.
        val isGroupedView = newClassificationId == "ALL_ACTIVITY_TYPES"
        when {
            // Grouped queries load only when empty, so a repeated emission keeps the current
            // grouping; selections are restored before the load.
            isGroupedView && viewModel._groupedQueriesUiState.value.isEmpty() -> {
                viewModel.restoreGroupedQuerySelections()
                viewModel._groupedQueriesUiState.value =
                    viewModel.queriesRepository.getQueriesDisplayItemForAllActivityTypes()
            }

            // Any non-grouped classification clears the grouped queries.
            isGroupedView.not() -> {
                viewModel._groupedQueriesUiState.value = emptyMap()
            }
        }

        // Update UI state and refresh TopAppBar based on the selected activity type and its feature flag.
        viewModel._uiState.value.activityTypes.find {
            // If no activity matches the global classification, the bottom sheet, pagination and
            // title updates are all skipped.
            it.classificationId == GlobalState.currentClassificationId
        }?.let { activity ->
            val isAssetQueriesSupported = viewModel.domainItemRepository.isAssetQueriesSupported()

            viewModel._uiState.update { mui ->
                mui.copy(
                    bottomSheetContent =
                        mui.bottomSheetContent.takeUnless {
                            // Sheets flagged for reset on activity switch become None; others are
                            // kept.
                            BottomSheetContent.shouldResetOnSwitchingActivity(it)
                        } ?: BottomSheetContent.None,
                    activityTypeSelected = activity,
                    isAssetQueriesSupported = isAssetQueriesSupported,
                )
            }
            // Switching activity restarts paging at page 1 and closes asset details.
            viewModel._listUiState.update {
                it.copy(
                    isOpenAssetDetailsScreen = false,
                    currentPage = 1,
                    isPaginationLoading = false,
                )
            }
            viewModel.topAppBarStateHolder.update(
                (viewModel.topAppBarUiState.value as TopAppBarState).copy(
                    title = activity.classificationLabel,
                ),
            )
        }

        // Asset classifications put the map in GIS filter mode; all others use feature selection
        // mode.
        viewModel.uiState.value.onMapEvent.emit(
            MapEvent.OnUpdateActivityType(if (GlobalState.isAssetClassification) MapMode.GIS_FILTER_MAP_MODE else MapMode.FEATURE_SELECTION_MODE),
        )

        // The saved-query features reset is sent after the mode change.
        viewModel._uiState.value.onMapEvent.emit(MapEvent.ResetSavedQueriesFeaturesEvent)
    }
}
