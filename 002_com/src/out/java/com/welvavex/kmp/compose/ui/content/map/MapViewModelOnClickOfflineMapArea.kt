/*
 * Handles the choice of an offline map area. A non-empty id is saved as a preference and copied
 * into uiState when it matches a listed area's portalItemId, and then the map datasource is set or
 * updated.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.lifecycle.viewModelScope
import com.welvavex.data.UserPrefUtils
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

fun MapViewModel.onClickOfflineMapArea(selectedOfflineMapAreaId: String) {
    viewModelScope.launch {
        if (selectedOfflineMapAreaId.isNotEmpty()) {
            UserPrefUtils.setPref("pk_selected_offline_map_area", selectedOfflineMapAreaId)
            val selectedOfflineMap = uiState.value.offlineMapAreaListState.value
                ?.find { it.portalItemId == selectedOfflineMapAreaId }
            // An id missing from the list still stays saved and still leads to
            // setOrUpdateMapDatasource; only the selected item in uiState is left as it was.
            if (selectedOfflineMap != null) {
                _uiState.update {
                    it.copy(selectedOfflineMapAreaItem = selectedOfflineMap)
                }
            }
            setOrUpdateMapDatasource()
        }
    }
}
