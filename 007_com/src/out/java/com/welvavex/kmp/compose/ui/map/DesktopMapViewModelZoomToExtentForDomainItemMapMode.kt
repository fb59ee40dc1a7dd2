package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint

/**
 * Desktop view model zoom to extent for domain item maps
 */
@Suppress("CyclomaticComplexMethod", "LongMethod")
private suspend fun DesktopMapViewModel.setupZoomToExtentForDomainItemMapMode(
    mapLayersLoaded: Boolean,
    filteredDomainItemList: List<DomainItemListItem>?,
    childDomainItems: Map<String, List<DomainItemDisplayItem>>?,
    mapMode: MapMode,
) {
    // Wait until the map layers are loaded.
    if (!mapLayersLoaded || filteredDomainItemList == null || childDomainItems == null) {
        // Returning here leaves the first-load flag untouched, so the initial extent can still be
        // worked out once all three inputs exist.
        return
    }

    // Reset first load such that there won't be any re-calculation of initial extent.
    setFirstLoadSetInitialExtent(false)

    /* Add all the child domain items to graphic overlay reference layer and set zoom based on the entity
       display mode. */
    val envelopeOfAllChildDomainItems = addChildDomainItemsToGraphicOverlay()
    when (mapMode) {
        MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
            // Safe to zoom to max scale on the assets if only one asset is displayed
            val numOfAssets: Int = uiState.value.childDomainItems.value?.values?.flatten()?.size ?: 0
            // This counts entries across every key of the UI state's child map, not the parameter,
            // so zero or one asset (including an empty or null map) turns on the safe maximum
            // scale.
            val applySafeMaxScale = (numOfAssets <= 1)
            // Zoom into overlay extent.
            envelopeOfAllChildDomainItems?.let {
                val updateMapViewPoint = MapViewPoint(
                    geometry = it,
                    selectedDomainItemId = null,
                    shouldAddPadding = true,
                    applySafeMaxScale = applySafeMaxScale
                )
                platformMapUiState.updateMapViewPointFlow.emit(updateMapViewPoint)
            }
        }
        MapMode.VIEW_ASSETS_MODE, MapMode.ADD_CHILD_MAP_MODE -> {
            // Zoom into overlay extent.
            envelopeOfAllChildDomainItems?.let {
                val updateMapViewPoint = MapViewPoint(
                    geometry = it,
                    selectedDomainItemId = (uiState.value).selectedChildDomainItemId,
                    shouldAddPadding = true
                )
                platformMapUiState.updateMapViewPointFlow.emit(updateMapViewPoint)
            }
        }
        MapMode.DOMAIN_ITEM_MAP_MODE -> {
            // Get the default parent domain item and if a child domain item of the parent, should the parent be highlighted
            val defaultHighlightDomainItem = getDefaultHighlightDomainItem()
            // With no default item, the parent is not highlighted.
            val highlightDomainItem = defaultHighlightDomainItem?.second ?: false

            // Create and emit the envelope
            val parentEnvelope =
                createEnvelopeForParentAndChildDomainItems(highlightParentDomainItem = highlightDomainItem)
            // Set only after a real emit, so the fallback below runs only when the envelope is
            // null or its geometry is empty or null.
            var viewPointEmitted = false
            parentEnvelope?.let {
                if (it.nativeGeometry?.isEmpty == false) {
                    // Both extent sides at 0.0 means the envelope has collapsed to a single point,
                    // and only then is the safe maximum scale applied; a null extent counts as not
                    // a point.
                    val isSingleDomainItemPoint =
                        (it.nativeGeometry?.extent?.width == 0.0 && it.nativeGeometry?.extent?.height == 0.0)

                    // Zoom into overlay extent.
                    val updateMapViewPoint = MapViewPoint(
                        geometry = it,
                        selectedDomainItemId = getDefaultHighlightDomainItem()?.first,
                        shouldAddPadding = true,
                        applySafeMaxScale = isSingleDomainItemPoint
                    )
                    platformMapUiState.updateMapViewPointFlow.emit(updateMapViewPoint)
                    viewPointEmitted = true
                }
            }
            // Without a usable envelope, point the map at the default highlighted domain item
            if (!viewPointEmitted && getDefaultHighlightDomainItem() != null) {
                // No geometry and no padding, so only the item id steers this view point.
                val highlightDomainItemId = getDefaultHighlightDomainItem()?.first
                val updateMapViewPoint = MapViewPoint(
                    geometry = null,
                    selectedDomainItemId = highlightDomainItemId,
                    shouldAddPadding = false
                )
                platformMapUiState.updateMapViewPointFlow.emit(updateMapViewPoint)
            }
        }
        else -> { }
    }
}
