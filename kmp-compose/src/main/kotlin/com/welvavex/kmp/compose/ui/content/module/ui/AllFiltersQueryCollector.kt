/*
 * Resets the all-filters state whenever the upstream flow emits. The editable filter and sort
 * lists are replaced by the default lists passed in at construction, the saved query is restored
 * from the query list, and the grouped query states are emptied.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.domainitem.DEFAULT_QUERY_ID
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import kotlinx.coroutines.flow.FlowCollector

internal class AllFiltersQueryCollector<T>(
    private val defaultFilterOptionsUiState: List<FilterOption>,
    private val defaultSortOptionsUiState: List<SortOptionsListState>,
    private val queryListItems: List<QueryState>,
    private val editableAllFiltersListDelegate: MutableState<List<FilterOption>>,
    private val editableSortOptionsListDelegate: MutableState<List<SortOptionsListState>>,
    private val savedQueryStateDelegate: MutableState<QueryState>,
    private val savedGroupedQueryStatesDelegate: MutableState<Map<String, QueryState>>
) : FlowCollector<Unit> {
    /**
     * Writes all four states in turn on each emission. The emitted value carries no data, so every
     * emission performs the same reset from the same constructor inputs.
     */
    override suspend fun emit(value: Unit) {
        editableAllFiltersListDelegate.value = defaultFilterOptionsUiState
        editableSortOptionsListDelegate.value = defaultSortOptionsUiState

        // Restore the query with id -1, or a default query when none exists
        savedQueryStateDelegate.value = queryListItems.find { it.queryId == DEFAULT_QUERY_ID }
            ?: QueryState()
        // Grouped states get a fresh empty map assigned rather than having the old map cleared in
        // place.
        savedGroupedQueryStatesDelegate.value = emptyMap()
    }
}
