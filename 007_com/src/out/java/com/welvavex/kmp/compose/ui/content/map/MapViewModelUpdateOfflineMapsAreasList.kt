/*
 * Chooses the offline area to mark as selected and publishes the full area list. The selection
 * goes into _uiState before the list is emitted to offlineMapAreaListState.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.map.OfflineMapAreaListItem
import kotlinx.coroutines.flow.update
import tables.map.OfflineMapArea

private suspend fun MapViewModel.updateOfflineMapsAreasList(
    offlineMapAreaItems: List<OfflineMapArea>,
    selectedOfflineMapAreaId: String
) {
    // Prefer the selected downloaded area, otherwise fall back to the first downloaded one.
    val selectedOfflineMapAreaItem: OfflineMapAreaListItem? =
        offlineMapAreaItems.firstOrNull { it.portalItemId == selectedOfflineMapAreaId && it.downloaded }?.let {
            OfflineMapAreaListItem.fromOfflineMapArea(
                it
            )
        }
            ?: offlineMapAreaItems.firstOrNull { it.downloaded }?.let {
                OfflineMapAreaListItem.fromOfflineMapArea(
                    it
                )
            }

    // Null when no area is downloaded, e.g. the selected id matches an area not yet downloaded and
    // no other area is downloaded.
    _uiState.update { state ->
        state.copy(selectedOfflineMapAreaItem = selectedOfflineMapAreaItem)
    }
    // The list holds every area, downloaded or not.
    uiState.value.offlineMapAreaListState.emit(offlineMapAreaItems.map {
        OfflineMapAreaListItem.fromOfflineMapArea(
            it
        )
    })
}
