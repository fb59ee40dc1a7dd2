/*
 * Turns map action events into map view operations: capture events go to onCaptureActionEvent with
 * the save callback, zoom events rescale the current view, and any other event type is ignored.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.compose.ui.content.map.MapActionEvent
import kotlinx.coroutines.flow.FlowCollector

class MapActionEventCollector(private val mapView: MutableState<MapView?>,
                              private val onSave: (Any) -> Unit
) : FlowCollector<MapActionEvent> {
    override suspend fun emit(event: MapActionEvent) {
        if (event is MapActionEvent.CaptureActionEvent) {
            onCaptureActionEvent(mapView.value, onSave)
        } else if (event is MapActionEvent.ZoomInEvent) {
            // A smaller scale value shows more detail, so halving 10000 to 5000 zooms in, while
            // ZoomOut doubles it; with no map view the call is skipped.
            mapView.value?.setViewpointScaleAsync((mapView.value?.mapScale ?: 0.0) / 2)
        } else if (event is MapActionEvent.ZoomOutEvent) {
            mapView.value?.setViewpointScaleAsync((mapView.value?.mapScale ?: 0.0) * 2)
        }
    }
}
