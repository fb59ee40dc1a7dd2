/*
 * Picks a downloaded offline map area as the selection, writes it to the UI state, then emits all
 * areas as list items.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.map.OfflineMapAreaListItem
import kotlinx.coroutines.flow.update
import tables.map.OfflineMapArea

internal suspend fun MapViewModel.updateOfflineMapAreasListState(
    offlineMapAreaItems: List<OfflineMapArea>,
    selectedOfflineMapAreaId: String
) {
    // Prefer the downloaded area with the selected id, otherwise the first downloaded area
    val selectedOfflineMapItem = offlineMapAreaItems
        .find { it.portalItemId == selectedOfflineMapAreaId && it.downloaded }
        ?.let { OfflineMapAreaListItem.fromOfflineMapArea(it) }
        ?: run {
        // With no downloaded area, the selection becomes null, clearing any earlier one.
        offlineMapAreaItems.firstOrNull { it.downloaded }?.let { OfflineMapAreaListItem.fromOfflineMapArea(it) }
    }

    _uiState.update { currentState ->
        currentState.copy(
            selectedOfflineMapAreaItem = selectedOfflineMapItem
        )
    }
    // The list keeps areas that are not downloaded; only the selection is restricted to downloaded
    // ones.
    uiState.value.offlineMapAreaListState.emit(offlineMapAreaItems.map {
        OfflineMapAreaListItem.fromOfflineMapArea(it)
    })
}
