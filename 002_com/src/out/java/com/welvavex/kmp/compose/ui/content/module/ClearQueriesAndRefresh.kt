/*
 * Clears work activities for the given query ids and reloads the query list from the repository.
 * If the selected query was cleared, the selection falls back to the no-selection entry. A success
 * snackbar is then shown.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

suspend fun ModuleViewModel.clearQueriesAndRefresh(queriesToBeCleared: List<Long>) {
    // Marks exactly the queries being cleared as checked before the repository call, and unchecks
    // every other entry.
    val newQueryList = _queriesUiState.value.queryStateList.map {
        it.copy(isSelectionChecked = queriesToBeCleared.contains(it.queryId))
    }
    _queriesUiState.update {
        it.copy(queryStateList = newQueryList)
    }
    queriesRepository.clearWorkActivities(queriesToBeCleared)
    // Replaces the whole list with the repository's display items after clearing.
    _queriesUiState.update {
        it.copy(queryStateList = queriesRepository.getQueriesDisplayItem())
    }
    if (queriesToBeCleared.contains(QueriesRepository.selectedQueryId)) {
        updateListUiState(
            displayItems = null,
            featureListItem = null,
            appliedFilters = null,
            showEmptySelectedQueryUI = true
        )
        // -1 is the id of the "no query selected" entry
        QueriesRepository.setSelectedQueryId(-1, GlobalState.currentClassificationId)
        // Reads the list refreshed above; first throws NoSuchElementException if it has no -1
        // entry.
        val noSelectionQuery = _queriesUiState.value.queryStateList.first { it.queryId.toInt() == -1 }
        updateSelectedQueryUiState(noSelectionQuery)
        // The preference is keyed by classification id, so it is skipped when there is none.
        if (!GlobalState.currentClassificationId.isNullOrBlank()) {
            UserPrefUtils.setPref(GlobalState.currentClassificationId!!, -1)
        }
    }
    snackbarUtil.showSnackbar(
        SnackbarState(
            message = SharedRes.strings.work_activity_cleared_successfully.text(),
            snackbarType = SnackbarType.SUCCESS
        )
    )
}
