/*
 * Forwards a direction event to the map view model and does nothing else.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal suspend fun onDirectionEvent(mapViewModel: MapViewModel) {
    mapViewModel.onMapEvent(MapEvent.OnDirectionEvent)
}
