/*
 * Handles picking an offline map area. A non-empty id is saved to preferences and looked up in the
 * current list of offline areas. If a match is found, it is tracked and stored in the UI state,
 * and then the map datasource is refreshed.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.UserPrefUtils
import kotlinx.coroutines.flow.update

suspend fun MapViewModel.onClickOfflineMapAreaBody(selectedOfflineMapAreaId: String) {
    // An empty id does nothing, not even the datasource refresh.
    if (selectedOfflineMapAreaId.isNotEmpty()) {
        UserPrefUtils.setPref("pk_selected_offline_map_area", selectedOfflineMapAreaId)
        val offlineMaps =
            (uiState.value as CommonMapUiState).offlineMapAreaListState.value
        val selectedOfflineMapAreaItem =
            offlineMaps?.find { it.portalItemId == selectedOfflineMapAreaId }
        // A null list or an unmatched id skips tracking and the state update, but the datasource
        // refresh still runs.
        selectedOfflineMapAreaItem?.let {
            trackAnalyticMapEvent(MapEvent.SelectOfflineMapAreaEvent(offlineMapAreaItem = it))
            _uiState.update { currentState ->
                currentState.copy(
                    selectedOfflineMapAreaItem = it
                )
            }
        }
        setOrUpdateMapDatasource()
    }
}
