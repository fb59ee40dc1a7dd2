/*
 * Picks a basemap by item id. Null, default or offline ids load the default basemap when one is
 * set; otherwise the id is looked up among the loaded basemaps, and a match is applied through
 * changeBasemap with the no-op callback.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.kmp.compose.ui.content.map.BaseMapDisplayItem

internal suspend fun DesktopMapViewModel.zoomToExtentBaseMapSelector(itemId: String?) {
    if (itemId == BaseMapDisplayItem.DEFAULT_MAP_ID || itemId == null || itemId == BaseMapDisplayItem.OFFLINE_MAP_ID) {
        if (platformMapUiState.defaultBaseMap.value != null) {
            loadDefaultBaseMap()
            return
        }
    }

    // If no default basemap is set, null and blank ids stop here, while the default and offline
    // ids go on to the list lookup.
    if (itemId.isNullOrBlank())
        return

    val baseMaps = platformMapUiState.baseMaps.value
    if (baseMaps.isNullOrEmpty()) {
        return
    }

    val basemap = baseMaps.firstOrNull {
        it.item?.itemId == itemId
    } ?: return

    changeBasemap(basemap, ::zoomToExtentBasemapChangedCallback)
}
