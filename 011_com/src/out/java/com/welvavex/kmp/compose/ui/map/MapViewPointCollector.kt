/*
 * Applies viewpoint updates from a flow to the map view only when the view is ready, and otherwise
 * records in the shared UI state that an update is pending. Ready means the view exists, it has a
 * map whose load status is LOADED, and the domain overlay flow holds a value.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import kotlinx.coroutines.flow.FlowCollector

class MapViewPointCollector(private val mapView: MutableState<MapView?>,
                            private val desktopMapUiState: DesktopMapUiState,
                            private val updateFloorAndLevelId: () -> Unit
) : FlowCollector<MapViewPoint> {
    override suspend fun emit(desktopMapViewPoint: MapViewPoint) {
        if (mapView.value != null && mapView.value!!.map == null) {
            desktopMapUiState.pendingUpdateMapViewPoint = true
            return
        } else if (mapView.value != null && (mapView.value!!.map?.loadStatus != LoadStatus.LOADED ||
                    (desktopMapUiState.domainItemGraphicalOverlayFlow.value == null))
        ) {
            desktopMapUiState.pendingUpdateMapViewPoint = true
            return
        } else if (mapView.value == null) {
            desktopMapUiState.pendingUpdateMapViewPoint = true
            return
        }
        // The flag is cleared first, then the viewpoint is set and the floor and level id are
        // refreshed, in that order.
        desktopMapUiState.pendingUpdateMapViewPoint = false
        updateMapViewPoint(desktopMapViewPoint, mapView)
        updateFloorAndLevelId()
    }
}
