/*
 * Applies a basemap to the desktop map view model after a set of basemaps loads. It prefers the
 * user's saved basemap and otherwise reapplies the map's current one, then refreshes the basemap
 * display items.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap

internal suspend fun DesktopMapViewModel.applyLoadedBaseMaps(baseMaps: List<Basemap>?) {
    // A null or empty list leaves everything unchanged, including the display items.
    if (baseMaps.isNullOrEmpty()) return

    val userSelectedBasemapId = userPreferences.getStringPref("pk_selected_basemap", "")
    val selectedBaseMap = baseMaps.find { it.item?.itemId == userSelectedBasemapId }
    // The default is recorded only once, from the map's basemap before any change here.
    if (platformMapUiState.defaultBaseMap.value == null) {
        platformMapUiState.defaultBaseMap.value = (platformMapUiState.mapFlow.value as ArcGISMap?)?.basemap
    }
    if (userSelectedBasemapId.isNotBlank() && selectedBaseMap != null) {
        changeBasemap(selectedBaseMap) { }
    } else {
        (platformMapUiState.mapFlow.value as ArcGISMap?)?.basemap?.let { basemap ->
            changeBasemap(basemap) { }
        }
    }
    // This runs whichever branch applied a basemap.
    updateBaseMapDisplayItems(baseMaps, true)
}
