/*
 * Clears the given queries: it marks them cleared in the UI state at once, clears them in the
 * repository, then reloads the list from it. If the selected query was cleared, selection falls
 * back to the query with id -1, and that id is saved under the current classification.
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

internal suspend fun ModuleViewModel.clearQueries(queriesToBeCleared: List<Long>) {
    val currentState = _queriesUiState.value

    // UI Update
    val newQueryList = currentState.queryStateList.map { query ->
        query.copy(isCleared = queriesToBeCleared.contains(query.queryId))
    }
    // Optimistic update so the cleared flags show before the repository call; the reload below
    // then replaces this list.
    _queriesUiState.update { it.copy(queryStateList = newQueryList) }

    // DB update
    queriesRepository.clearWorkActivities(queriesToBeCleared)

    // Update UI
    _queriesUiState.update { it.copy(queryStateList = queriesRepository.getQueriesDisplayItem()) }
    if (queriesToBeCleared.contains(QueriesRepository.selectedQueryId)) {
        updateListUiState(null, null, null, true)
        QueriesRepository.setSelectedQueryId(-1, GlobalState.currentClassificationId)
        // first throws if the reloaded list holds no query whose id is -1.
        val defaultQuery = _queriesUiState.value.queryStateList.first { it.queryId.toInt() == -1 }
        updateSelectedQueryUiState(defaultQuery)
        if (!GlobalState.currentClassificationId.isNullOrBlank()) {
            UserPrefUtils.setPref(GlobalState.currentClassificationId!!, -1)
        }
    }

    snackbarUtil.showSnackbar(
        SnackbarState(
            message = text(SharedRes.strings.work_activity_cleared_successfully),
            type = SnackbarType.SUCCESS
        )
    )
}
