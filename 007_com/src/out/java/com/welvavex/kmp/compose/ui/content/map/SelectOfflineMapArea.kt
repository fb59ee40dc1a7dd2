/*
 * Saves the chosen offline map area id as a preference, selects the matching area from the list
 * loaded in the UI state, and then refreshes the map datasource.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.UserPrefUtils
import kotlinx.coroutines.flow.update

internal suspend fun MapViewModel.selectOfflineMapArea(selectedOfflineMapAreaId: String) {
    // An empty id does nothing. If no listed area matches, the preference is still saved and the
    // datasource still refreshed, but the selection and the analytics event are skipped.
    if (selectedOfflineMapAreaId.isNotEmpty()) {
        UserPrefUtils.setPref("pk_selected_offline_map_area", selectedOfflineMapAreaId)
        val offlineMapAreas = uiState.value.offlineMapAreaListState.value
        val offlineMapArea = offlineMapAreas?.find {
            it.portalItemId == selectedOfflineMapAreaId
        }
        if (offlineMapArea != null) {
            trackAnalyticMapEvent(MapEvent.SelectOfflineMapAreaEvent(offlineMapArea))
            _uiState.update {
                it.copy(selectedOfflineMapArea = offlineMapArea)
            }
        }
        setOrUpdateMapDatasource()
    }
}
