package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

/**
 * Marks the given queries as selected, clears them via the queries repository, then refreshes
 * the query lists, resets the selection where a cleared query was selected and shows a snackbar.
 *
 * - Flat mode: the query list in [_queriesUiState]
 * - Grouped mode: [_groupedQueriesUiState]; activity types whose selected query was cleared
 *   are reset to the default query (-1)
 */
internal suspend fun ModuleViewModel.clearWorkActivitiesAndRefresh(queriesToBeCleared: List<Long>) {
    // Only the ids being cleared end up selected, so any earlier selection outside that list is
    // unselected.
    val newQueryList = _queriesUiState.value.queryStateList.map { query ->
        query.copy(isSelected = queriesToBeCleared.contains(query.queryId))
    }
    _queriesUiState.update {
        it.copy(queryStateList = newQueryList)
    }

    // A non-empty grouped map means grouped mode is active.
    if (_groupedQueriesUiState.value.isNotEmpty()) {
        // Grouped mode only — update per-activity selection state.
        _groupedQueriesUiState.update { groupedMap ->
            groupedMap.mapValues { (_, activityQueries) ->
                activityQueries.map { query ->
                    if (queriesToBeCleared.contains(query.queryId)) {
                        query.copy(isSelected = true)
                    } else query
                }
            }
        }
    }

    // Runs after the selection update, so the cleared queries show as selected until the refreshed
    // list below replaces them.
    queriesRepository.clearWorkActivities(queriesToBeCleared)

    // Refresh flat-mode query list
    _queriesUiState.update { currentState ->
        currentState.copy(queryStateList = queriesRepository.getQueriesDisplayItem())
    }

    if (_groupedQueriesUiState.value.isNotEmpty()) {
        // Grouped mode only
        var updatePreferences = false
        // Each activity type whose stored query is being cleared falls back to the default query
        // (-1), both in memory and in user preferences.
        QueriesRepository.queryIdMap.value.value.forEach { (activityTypeId, queryId) ->
            val queryIdInt = queryId.toInt()
            if (queriesToBeCleared.contains(queryIdInt.toLong())) {
                QueriesRepository.setSelectedQueryId(-1, activityTypeId)
                userPreferences.setPref(activityTypeId, -1)
                updatePreferences = true
            }
        }

        val updatedGroupedData = queriesRepository.getQueriesDisplayItemForAllActivityTypes()
        _groupedQueriesUiState.value = updatedGroupedData

        // The filter cache is cleared and the list reloaded only when at least one activity type's
        // selection was reset.
        if (updatePreferences) {
            configCacheInterface.filterConfigCache.clear()
            updateListUiState(null, null, null, true)
        }
    } else {
        // Check if currently selected query was deleted, reset to default
        if (queriesToBeCleared.contains(QueriesRepository.getSelectedQueryId())) {
            updateListUiState(null, null, null, true)

            QueriesRepository.setSelectedQueryId(
                -1,
                GlobalState.currentClassificationId
            )

            // Update state for the default query, now selected
            val selectedQuery = _queriesUiState.value.queryStateList.first {
                // The refreshed list must contain the default query (-1), or first throws.
                it.queryId.toInt() == -1
            }
            updateSelectedQueryUiState(selectedQuery)

            // Save new selected query id
            if (!GlobalState.currentClassificationId.isNullOrBlank()) {
                // A null or blank classification id skips saving, so the reset exists only in
                // memory.
                userPreferences.setPref(
                    GlobalState.currentClassificationId!!,
                    -1
                )
            }
        }
    }

    // The success snackbar is shown in both modes, whether or not any selection was reset.
    snackbarUtil.showSnackbar(
        SnackbarState(
            type = SnackbarType.SUCCESS,
            text = text(SharedRes.strings.work_activity_cleared_successfully)
        )
    )
}
