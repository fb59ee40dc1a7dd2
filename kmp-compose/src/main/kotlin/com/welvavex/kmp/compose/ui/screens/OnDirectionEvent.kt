/*
 * Sends the single OnDirectionEvent to the map view model through onMapEvent.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

private suspend fun onDirectionEvent(mapViewModel: MapViewModel) {
    mapViewModel.onMapEvent(MapEvent.OnDirectionEvent)
}
