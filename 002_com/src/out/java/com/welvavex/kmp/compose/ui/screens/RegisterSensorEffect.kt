package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

/**
 * Effect to register a sensor event listener when the map enters advance locate mode.
 *
 * @param mapViewModel The view model responsible for managing map state and interactions.
 */
internal class RegisterSensorEffect(
    private val mapViewModel: MapViewModel
) {
    suspend fun run() {
        // Only advance locate mode sends the event, and always with true; nothing here unregisters
        // the listener.
        if (mapViewModel.uiState.value.mapMode.value == MapMode.ADVANCE_LOCATE_MODE) {
            mapViewModel.onMapEvent(MapEvent.RegisterSensorEventListener(true))
        }
    }
}
