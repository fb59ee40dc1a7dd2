/*
 * Feeds each viewpoint from the UI state's update flow to a MapViewPointCollector, which also gets
 * the floor-and-level callback to run after a viewpoint is applied.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.MapView

suspend fun collectMapViewPoints(desktopMapUiState: DesktopMapUiState,
                                 mapView: MutableState<MapView?>,
                                 updateFloorAndLevelId: () -> Unit
) {
    desktopMapUiState.updateMapViewPointFlow.collect(
        MapViewPointCollector(mapView, desktopMapUiState, updateFloorAndLevelId)
    )
}
