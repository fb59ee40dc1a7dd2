/*
 * Applies incoming viewpoints only once the MapView exists, its map is loaded and the domain item
 * overlays have arrived. Until then it sets pendingUpdateMapViewPoint, which OverlayFlowCollector
 * checks to apply the newest viewpoint later. When everything is ready it clears the flag, moves
 * the view, then calls updateFloorAndLevelId.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import kotlinx.coroutines.flow.FlowCollector

internal class MapViewPointCollector(
    private val mapView: MutableState<MapView?>,
    private val desktopMapUIState: DesktopMapUiState,
    private val updateFloorAndLevelId: () -> Unit
) : FlowCollector<MapViewPoint> {
    override suspend fun emit(desktopMapViewPoint: MapViewPoint) {
        // Defer the update until the map is loaded and the overlays are available.
        if (mapView.value != null &&
            mapView.value?.map == null
        ) {
            desktopMapUIState.pendingUpdateMapViewPoint = true
            return
        } else if (mapView.value != null && mapView.value?.map?.loadStatus != LoadStatus.LOADED) {
            desktopMapUIState.pendingUpdateMapViewPoint = true
            return
        } else if (mapView.value != null && desktopMapUIState.domainItemGraphicalOverlayFlow.value == null ) {
            desktopMapUIState.pendingUpdateMapViewPoint = true
            return
        } else if(mapView.value == null){
            desktopMapUIState.pendingUpdateMapViewPoint = true
            return
        }
        // Cleared first so a later overlay emission does not reapply this viewpoint a second time.
        desktopMapUIState.pendingUpdateMapViewPoint = false
        updateMapViewPoint(desktopMapViewPoint, mapView)
        updateFloorAndLevelId()
    }
}
