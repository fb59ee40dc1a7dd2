/*
 * Serves as the cleanup for a disposable effect. On dispose it hides the snackbar, then
 * unregisters the sensor listener by sending a false registration event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal class DisposeMapEvents(
    private val mapViewModel: MapViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        mapViewModel.onMapEvent(MapEvent.HideSnackBar)
        mapViewModel.onMapEvent(MapEvent.RegisterSensorEventListener(false))
    }
}
