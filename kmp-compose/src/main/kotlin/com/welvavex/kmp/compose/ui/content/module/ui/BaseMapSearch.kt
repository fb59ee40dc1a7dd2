/*
 * Forwards a base-map search query unchanged to the map view model's onBaseMapSearch.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal suspend fun baseMapSearch(
    mapViewModel: MapViewModel,
    query: String
) {
    mapViewModel.onBaseMapSearch(query)
}
