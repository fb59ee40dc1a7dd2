/*
 * Registers the sensor event listener only in advance locate mode, and other modes send nothing.
 * DisposeMapEvents later sends the matching false registration.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun registerSensorListenerInAdvanceLocate(mapViewModel: MapViewModel) {
    if ((mapViewModel.uiState.value).mapMode.value == MapMode.ADVANCE_LOCATE_MODE) {
        mapViewModel.onMapEvent(
            MapEvent.RegisterSensorEventListener(
                true
            )
        )
    }
}
