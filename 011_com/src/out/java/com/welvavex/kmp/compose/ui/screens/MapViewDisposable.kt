/*
 * Cleanup object returned from a Compose DisposableEffect; it resets map state when the effect
 * leaves composition.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

class MapViewDisposable(private val mapViewModel: MapViewModel) :
    DisposableEffectResult {
    /**
     * Hides any snackbar first, then sends false to unregister the sensor event listener.
     */
    override fun dispose() {
        mapViewModel.onMapEvent(MapEvent.HideSnackBar)
        mapViewModel.onMapEvent(MapEvent.RegisterSensorEventListener(false))
    }
}
