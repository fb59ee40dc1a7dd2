/*
 * Acts as the cleanup result of a Compose DisposableEffect: on dispose it sends the map view model
 * two events, hiding the snackbar and then the sensor event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

class SensorListenerDisposable(private val mapViewModel : MapViewModel) : DisposableEffectResult {
    override fun dispose() {
        // Stop listening when the composable leaves the screen
        mapViewModel.onMapEvent(com.welvavex.kmp.compose.ui.content.map.MapEvent.HideSnackBar)
        // The same RegisterSensorEventListener event turns listening off when it is given false.
        mapViewModel.onMapEvent(com.welvavex.kmp.compose.ui.content.map.MapEvent.RegisterSensorEventListener(false))
    }
}
