/*
 * Replaces the offline map area list in the UI state and chooses the selected area. It picks the
 * last saved area if that area is downloaded, otherwise the first downloaded area in list order,
 * otherwise null.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.map.OfflineMapAreaListItem
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tables.map.OfflineMapArea

fun MapViewModel.updateOfflineMapsAreasList(
    offlineMapAreaItems: List<OfflineMapArea>
) = launch {
    val lastSelectedOfflineMapAreaId =
        userPreferences.getStringPref("pk_selected_offline_map_area", "")

    // A saved area that is no longer downloaded is passed over, so the fallback below applies.
    val selectedOfflineArea =
        offlineMapAreaItems.find { it.portalItemId == lastSelectedOfflineMapAreaId && it.downloaded }
            ?.let { OfflineMapAreaListItem.fromOfflineMapArea(it) }
    val firstDownloadedArea =
        selectedOfflineArea ?: offlineMapAreaItems.find { it.downloaded }?.let {
            OfflineMapAreaListItem.fromOfflineMapArea(
                it
            )
        }

    // The selection is always overwritten, with null when no area is downloaded, before the new
    // list is emitted.
    _uiState.update { currentState ->
        currentState.copy(selectedOfflineMapArea = firstDownloadedArea)
    }
    uiState.value.offlineMapAreaListState.emit(offlineMapAreaItems.map {
        OfflineMapAreaListItem.fromOfflineMapArea(
            it
        )
    })
}
