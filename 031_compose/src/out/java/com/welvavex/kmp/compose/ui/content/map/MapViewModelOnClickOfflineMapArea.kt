/*
 * Handles a user's choice of offline map area. It saves the id, marks the matching area from the
 * current list as selected, and refreshes the map data source. An empty id does nothing.
 */
package com.welvavex.kmp.compose.ui.content.map

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

fun MapViewModel.onClickOfflineMapArea(selectedOfflineMapAreaId: String) = launch {
    if (selectedOfflineMapAreaId.isNotEmpty()) {
        userPreferences.setPref("pk_selected_offline_map_area", selectedOfflineMapAreaId)
        val selectedOfflineArea =
            uiState.value.offlineMapAreaListState.value?.find { it.portalItemId == selectedOfflineMapAreaId }
        // If the id isn't in the current list, no analytics event is sent and the selection stays
        // as it was.
        selectedOfflineArea?.let {
            trackAnalyticMapEvent(MapEvent.SelectOfflineMapAreaEvent(it))
            _uiState.update { currentState ->
                currentState.copy(
                    selectedOfflineMapArea = selectedOfflineArea
                )
            }
        }
        // This runs whenever the id is non-empty, even when no listed area matched.
        setOrUpdateMapDatasource()
    }
}
