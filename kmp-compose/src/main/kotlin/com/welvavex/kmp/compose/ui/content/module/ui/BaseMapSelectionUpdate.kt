/*
 * Hands the chosen base map string to the map view model's update call.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun baseMapSelectionUpdate(mapViewModel: MapViewModel, it: String) {
    mapViewModel.updateCurrentBaseMap(it)
}
