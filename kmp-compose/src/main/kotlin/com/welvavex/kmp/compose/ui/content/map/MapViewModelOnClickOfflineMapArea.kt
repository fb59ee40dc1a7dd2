/*
 * Saves a non-empty offline map area id to the preferences. If the current list has an item with
 * that portal id, it logs an analytics event and puts the item in the UI state. In every non-empty
 * case it then refreshes the map datasource.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.UserPrefUtils
import kotlinx.coroutines.flow.update

internal suspend fun MapViewModel.onClickOfflineMapArea(selectedOfflineMapAreaId: String) {
    if (selectedOfflineMapAreaId.isNotEmpty()) {
        UserPrefUtils.setPref("pk_selected_offline_map_area", selectedOfflineMapAreaId)
        val selectedOfflineMapAreaItem = uiState.value.offlineMapAreaListState
            .value?.firstOrNull { offlineMapAreaItem ->
                offlineMapAreaItem.portalItemId == selectedOfflineMapAreaId
            }
        selectedOfflineMapAreaItem?.let {
            trackAnalyticMapEvent(MapEvent.SelectOfflineMapAreaEvent(it))
            (_uiState.update { currentState ->
                currentState.copy(selectedOfflineMapAreaItem = it)
            })
        }
        // Runs even when no list item matched, using the newly saved preference.
        setOrUpdateMapDatasource()
    }
}
