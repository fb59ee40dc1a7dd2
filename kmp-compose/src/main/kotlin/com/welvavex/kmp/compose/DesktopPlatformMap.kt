/*
 * Shows the ArcGIS map on the desktop by passing the shared map screen's view model, its enabled
 * flag, the area where the map takes no input and the save callback straight to the desktop map
 * view.
 */
package com.welvavex.kmp.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.kmp.compose.ui.content.map.CompassInfo
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.map.DesktopMapView
import com.welvavex.kmp.compose.ui.map.DesktopMapViewModel
import com.welvavex.location.UnityLocationManagerInterface

import kotlinx.coroutines.CoroutineScope

// The map and compass members of DesktopPlatform.kt: they build once the map UI
// (ui.content.map, ui.map) is in the build.

@Composable
fun ArcGisMapView(
    mapViewModel: MapViewModel,
    enabled: Boolean,
    noInteractionMapArea: Pair<IntSize, Offset>?,
    onSave: (Any?) -> Unit
) {
    // The caller must pass a DesktopMapViewModel here, since any other MapViewModel fails this
    // cast with a ClassCastException before the map view is composed.
    DesktopMapView(desktopMapViewModel = mapViewModel as DesktopMapViewModel, enabled = enabled, noInteractionMapArea = noInteractionMapArea, onSave = onSave)
}

suspend fun registerCompassEventListener(
    mapHelperInterface: MapHelperInterface,
    destinationGeometry: MapGeometry,
    viewModelScope: CoroutineScope,
    unityLocationManager: UnityLocationManagerInterface,
    updateCompassUI: (CompassInfo) -> Unit
) {
}
fun unRegisterCompassEventListener() {}
