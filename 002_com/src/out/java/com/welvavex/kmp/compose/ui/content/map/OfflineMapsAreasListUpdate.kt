/*
 * Pushes offline map areas into the map view model's UI state by first picking a selected area and
 * then emitting the whole converted list.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.map.OfflineMapAreaListItem
import kotlinx.coroutines.flow.update
import tables.map.OfflineMapArea

internal suspend fun updateOfflineMapsAreasListState(
    viewModel: MapViewModel,
    selectedOfflineMapAreaId: String,
    offlineMapAreaItems: List<OfflineMapArea>,
) {
    // Prefer the downloaded area matching the selected id, otherwise the first downloaded one.
    val selected =
        offlineMapAreaItems.find { it.portalItemId == selectedOfflineMapAreaId && it.downloaded }
            ?.let(OfflineMapAreaListItem.Companion::fromOfflineMapArea)
            ?: offlineMapAreaItems.find { it.downloaded }
                ?.let(OfflineMapAreaListItem.Companion::fromOfflineMapArea)

    // The selection is stored before the list is emitted, and it is null when no area is
    // downloaded, since both lookups then fail.
    viewModel._uiState.update { state ->
        state.copy(
            selectedOfflineMapAreaListItem = selected,
        )
    }

    // Every area goes into the list, downloaded or not, unlike the selection.
    val newList: List<OfflineMapAreaListItem> =
        offlineMapAreaItems.map(OfflineMapAreaListItem.Companion::fromOfflineMapArea)

    val offlineMapAreaListState = viewModel.uiState.value.offlineMapAreaListState
    offlineMapAreaListState.emit(
        newList,
    )
}
