/*
 * Switches the map view model into the GIS feature map mode.
 */
package com.welvavex.kmp.compose.ui

import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

private suspend fun setGisFeatureMapMode(mapViewModel: MapViewModel) {
    mapViewModel.updateMapMode(MapMode.GIS_FEATURE_MAP_MODE)
}
