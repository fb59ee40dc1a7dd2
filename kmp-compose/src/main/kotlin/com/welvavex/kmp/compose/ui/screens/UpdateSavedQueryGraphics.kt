/*
 * Keeps saved query graphics in step with the map mode. They are updated in GIS filter mode and
 * cleared in any other mode.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun updateSavedQueryGraphics(mapViewModel: MapViewModel) {
    if ((mapViewModel.uiState.value).mapMode.value ==
        MapMode.GIS_FILTER_MAP_MODE
    ) {
        mapViewModel.updateSavedQueryGraphics()
    } else {
        mapViewModel.clearSavedQueryGraphics()
    }
}
