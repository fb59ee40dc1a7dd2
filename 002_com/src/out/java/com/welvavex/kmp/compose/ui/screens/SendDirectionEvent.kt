/*
 * Forwards a direction request to the map view model as a map event.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

fun sendDirectionEvent(mapViewModel: MapViewModel) {
    mapViewModel.onMapEvent(MapEvent.OnDirectionEvent)
}
