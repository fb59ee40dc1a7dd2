/*
 * Rebuilds the map view's graphics overlay list whenever a new map from domain layers to overlays
 * arrives. The list is cleared and the domain overlays are added first. The selection, child item
 * and saved query overlays are then appended after them in that order. If a viewpoint update is
 * pending, the newest one is applied again once the list is rebuilt.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.data.repository.map.MapLayerDomainModel
import kotlinx.coroutines.flow.FlowCollector

internal class DomainOverlayCollector(
    private val mapView: MutableState<MapView?>,
    private val desktopMapUiState: DesktopMapUiState,
) : FlowCollector<Map<MapLayerDomainModel, GraphicsOverlay>?> {
    override suspend fun emit(value: Map<MapLayerDomainModel, GraphicsOverlay>?) {
        // A null emission or an unset map view leaves the current overlay list untouched.
        value?.let { map ->
            mapView.value?.let { mv ->
                mv.graphicsOverlays.clear()
                map.values?.let { mv.graphicsOverlays.addAll(it) }
                mv.graphicsOverlays.add(desktopMapUiState.selectionLayerGraphicsOverlay.value)
                mv.graphicsOverlays.add(desktopMapUiState.childDomainItemGraphicsOverlay.value)
                mv.graphicsOverlays.add(desktopMapUiState.savedQueryGraphicsOverlay.value)

                // Re-apply the most recent requested viewpoint once overlays are in place
                if (desktopMapUiState.pendingUpdateMapViewPoint) {
                    // lastOrNull takes the newest value held in the replay cache, and an empty
                    // cache applies nothing. This method never clears pendingUpdateMapViewPoint
                    // itself.
                    desktopMapUiState.updateMapViewPointFlow.replayCache.lastOrNull()?.let {
                        updateMapViewPoint(it, mapView)
                    }
                }
            }
        }
    }
}
