/*
 * Rebuilds the map view's graphics overlay list each time a map of layer overlays is emitted. It
 * clears the list and adds the layer overlays, then appends the selection, child item and saved
 * query overlays from the UI state after them. A null emission or a missing map view leaves the
 * existing overlays untouched.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.data.repository.map.MapLayerDomainModel
import kotlinx.coroutines.flow.FlowCollector

class MapLayerOverlayCollector(
    private val mapView: MutableState<MapView?>,
    private val desktopMapUIState: DesktopMapUiState,
): FlowCollector<Map<MapLayerDomainModel, GraphicsOverlay>?>{
    override suspend fun emit(overlays: Map<MapLayerDomainModel, GraphicsOverlay>?) {
        overlays?.also { overLayMap ->
            mapView.value?.let { mv ->
                mv.graphicsOverlays.clear()
                overLayMap.values?.let { graphicOverlays ->
                    mv.graphicsOverlays.addAll(graphicOverlays)
                }
                mv.graphicsOverlays.add(desktopMapUIState.selectionLayerGraphicsOverlay.value)
                mv.graphicsOverlays.add(desktopMapUIState.childDomainItemGraphicsOverlay.value)
                mv.graphicsOverlays.add(desktopMapUIState.savedQueryGraphicsOverlay.value)
                // If a viewpoint update is still pending, the latest cached request is replayed
                // against the view after the overlays are rebuilt.
                if (desktopMapUIState.pendingUpdateMapViewPoint) {
                    desktopMapUIState.updateMapViewPointFlow.replayCache.lastOrNull()?.let {
                        it.updateMapViewPoint(
                            mapView
                        )
                    }
                }
            }
        }
    }
}
