/*
 * Forwards a base map search string to the map view model's suspending search handler.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun baseMapSearch(mapViewModel: MapViewModel, it: String) {
    mapViewModel.onBaseMapSearch(it)
}
