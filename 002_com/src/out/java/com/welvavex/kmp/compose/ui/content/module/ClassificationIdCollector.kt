/*
 * Reacts to each non-null classification id sent into the view model. It regroups the full item
 * list by classification, sets filter and sort attributes, applies search queries, and pushes the
 * filtered and unfiltered lists into the list state. It then refreshes the query display items and
 * restores the query saved in user preferences for that id. When an activity type matches, it
 * resets paging and multi-select and renames the top app bar. Items and the activity type are
 * looked up by GlobalState.currentClassificationId, while the saved query is keyed by the emitted
 * id.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueryState
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collector in [ModuleViewModel] that reacts to classification id changes.
 */
class ClassificationIdCollector(private val viewModel: ModuleViewModel) : FlowCollector<String?> {
    override suspend fun emit(newClassificationId: String?) {
        // A null id is ignored, leaving all state unchanged.
        if (newClassificationId == null) return
        val allItems = viewModel._listUiState.value.totalDomainItemList.groupBy { it.classificationId }
            .mapValues { it.value.toPersistentList() }
        // A classification with no items yields an empty list, so both the filtered and unfiltered
        // lists become empty.
        val domainItemList = allItems[GlobalState.currentClassificationId] ?: emptyList()
        viewModel.setFilterAttributes()
        viewModel.setSortAttributes()
        val filteredDomainItemList = viewModel.applySearchQueries(domainItemList)
        viewModel.updateListUiState(
            filteredDomainItemList.toPersistentList(),
            domainItemList.toPersistentList(),
            viewModel._listUiState.value.totalDomainItemList,
            false
        )
        viewModel._queriesUiState.update {
            viewModel._queriesUiState.value.copy(viewModel.queriesRepository.queriesDisplayItem)
        }
        val queriesDisplayItemsList = viewModel.queriesRepository.queriesDisplayItem
        // Returns -1 when nothing is saved under this id; no item then matches, so -1 is stored as
        // the selected query id.
        val queryId = UserPrefUtils.getIntPref(newClassificationId, -1)
        val selectedQuery = queriesDisplayItemsList.firstOrNull { it.queryId == queryId.toLong() }
        QueriesRepository.setSelectedQueryId(
            selectedQuery?.queryId?.toInt() ?: -1,
            newClassificationId
        )
        // The selected query state is replaced only while no filter is applied.
        if (!viewModel.filterConfigHelper.isFilterApplied()) {
            viewModel.updateSelectedQueryUiState(selectedQuery ?: QueryState())
        }
        // Update moduleUiState, listUiState and the top app bar so the displayed values
        // reflect the newly selected module classification.
        val activityType = viewModel._uiState.value.activityTypes
            .firstOrNull { it.classificationId == GlobalState.currentClassificationId }
        // With no matching activity type, paging, multi-select and the app bar title keep their
        // previous values.
        if (activityType != null) {
            viewModel._uiState.update { it.copy(activityType = activityType) }
            viewModel._listUiState.update {
                it.copy(
                    isMultiSelectMode = false,
                    currentPage = 1,
                    isLastPage = false
                )
            }
            viewModel._topAppBarUiState.update {
                it.copy(moduleName = activityType.classificationLabel)
            }
        }
    }
}
