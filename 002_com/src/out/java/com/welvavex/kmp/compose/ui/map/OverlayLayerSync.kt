/*
 * Rebuilds the map view's overlay list each time a new layer-to-overlay map is collected. The
 * layer overlays go in first, then the selection and child-item overlays from the shared UI state.
 * After that, a pending viewpoint change is applied if the state flags one.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.data.repository.map.MapLayerDomainModel
import kotlinx.coroutines.flow.FlowCollector

class OverlayLayerSync(
    private val mapView: MutableState<MapView?>,
    private val desktopMapUIState: DesktopMapUiState
) : FlowCollector<Map<MapLayerDomainModel, GraphicsOverlay>?> {
    override suspend fun emit(overLayMap: Map<MapLayerDomainModel, GraphicsOverlay>?) {
        // A null map, or no map view yet, skips the whole update, including the pending viewpoint.
        overLayMap?.let {
            mapView.value?.apply {
                graphicsOverlays.clear()
                graphicsOverlays.addAll(it.values)
                // These two go after the layer overlays, so they sit later in the list and draw on
                // top of them.
                graphicsOverlays.add(desktopMapUIState.selectionLayerGraphicsOverlay.value)
                graphicsOverlays.add(desktopMapUIState.childDomainItemGraphicsOverlay.value)
                //update MapViewPoint
                if (desktopMapUIState.pendingUpdateMapViewPoint) {
                    // Only the newest replayed request is used; an empty replay cache does
                    // nothing.
                    desktopMapUIState.updateMapViewPointFlow.replayCache.lastOrNull()
                        ?.updateMapViewPoint(mapView)
                }
            }
        }
    }
}
