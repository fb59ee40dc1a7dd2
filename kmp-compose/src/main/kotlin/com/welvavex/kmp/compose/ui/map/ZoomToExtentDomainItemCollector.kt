/*
 * Emits a map view point once domain item map mode is active, layers are loaded and a filtered
 * list exists. An envelope around the domain items is sent with padding, or, when it is missing or
 * empty, only the highlighted item's id.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint

internal suspend fun DesktopMapViewModel.zoomToExtentDomainItemCollector(
    mapLayersLoaded: Boolean,
    filteredDomainItemList: List<DomainItemListItem>?
) {
    if (uiState.value.mapMode.value == MapMode.DOMAIN_ITEM_MAP_MODE && mapLayersLoaded && filteredDomainItemList != null) {
        firstLoadSetInitialExtent = false
        // The second flag of the highlight pair chooses whether to zoom to the highlight alone;
        // with no pair it is false, so the parent is included.
        val zoomHighlight = defaultHighlightDomainItem?.second ?: false
        val extent = createEnvelopeForParentAndChildDomainItems(
            includeParent = !zoomHighlight // a highlighted child is zoomed to without its parent
        ) as DesktopMapGeometry?
        extent?.nativeGeometry?.let { geometry ->
            if (!geometry.isEmpty) {
                // A zero width and zero height extent is a single point, so applySafeMaxScale is
                // set only for that case.
                val zoomToHighlightItem = geometry.extent?.width == 0.0 && geometry.extent?.height == 0.0
                platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        geometry = extent,
                        selectedDomainItemId = defaultHighlightDomainItem?.first,
                        shouldAddPadding = true,
                        applySafeMaxScale = zoomToHighlightItem
                    )
                )
                return // Return early so the highlight-only view point below is not emitted as well
            }
        }
        // Reached when the envelope is null or empty; without a highlight pair nothing is emitted
        // at all.
        if (defaultHighlightDomainItem != null) {
            platformMapUiState.updateMapViewPointFlow.emit(
                MapViewPoint(
                    geometry = null,
                    selectedDomainItemId = defaultHighlightDomainItem?.first,
                    shouldAddPadding = false
                )
            )
        }
    }
}
