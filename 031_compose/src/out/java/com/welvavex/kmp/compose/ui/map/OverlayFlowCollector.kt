/*
 * Rebuilds the MapView's graphics overlay list whenever a new domain overlay map arrives, then
 * applies any deferred viewpoint. A null map or a null MapView leaves the overlays unchanged. It
 * shares pendingUpdateMapViewPoint and updateMapViewPointFlow with MapViewPointCollector, which
 * sets the flag while these overlays are still missing.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import kotlinx.coroutines.flow.FlowCollector

internal class OverlayFlowCollector(
    private val mapView: MutableState<MapView?>,
    private val desktopMapUIState: DesktopMapUiState,
) : FlowCollector<Map<MapLayerDomainModel, GraphicsOverlay>?> {
    override suspend fun emit(
        overLayMap: Map<MapLayerDomainModel, GraphicsOverlay>?
    ) {
        overLayMap?.let {
            mapView.value?.let { mv ->
                mv.graphicsOverlays.clear()
                mv.graphicsOverlays.addAll(it.values)
                // The selection, child item and saved query overlays are added after the domain
                // overlays, so they sit later in the list.
                mv.graphicsOverlays.add(desktopMapUIState.selectionLayerGraphicsOverlay.value)
                mv.graphicsOverlays.add(desktopMapUIState.childDomainItemGraphicsOverlay.value)
                mv.graphicsOverlays.add(desktopMapUIState.savedQueryGraphicsOverlay.value)
                desktopMapUIState.applicationGraphicOverlay.value?.let {
                    mv.graphicsOverlays.add(desktopMapUIState.applicationGraphicOverlay.value)
                }
                if (desktopMapUIState.pendingUpdateMapViewPoint) {
                    // The replay cache yields the newest deferred viewpoint; if it is empty, the
                    // view does not move.
                    desktopMapUIState.updateMapViewPointFlow.replayCache.lastOrNull()?.let { mapViewPoint: MapViewPoint ->
                        updateMapViewPoint(mapViewPoint, mapView)
                    }
                }
            }
        }
    }
}
