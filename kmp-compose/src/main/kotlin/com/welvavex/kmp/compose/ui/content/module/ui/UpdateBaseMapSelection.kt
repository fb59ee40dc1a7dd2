/*
 * Passes the chosen base-map string straight to the map view model's updateCurrentBaseMap.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal suspend fun updateBaseMapSelection(
    mapViewModel: MapViewModel,
    baseMap: String
) {
    mapViewModel.updateCurrentBaseMap(baseMap)
}
