/*
 * Suspends while collecting viewpoint updates from the desktop UI state, passing each to a
 * MapViewPointCollector that defers or applies it.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.MapView

suspend fun mapViewPointSync(
    desktopMapUIState: DesktopMapUiState,
    mapView: MutableState<MapView?>,
    updateFloorAndLevelId: () -> Unit,
) {
    desktopMapUIState.updateMapViewPointFlow.collect(
        MapViewPointCollector(mapView, desktopMapUIState, updateFloorAndLevelId)
    )
}
