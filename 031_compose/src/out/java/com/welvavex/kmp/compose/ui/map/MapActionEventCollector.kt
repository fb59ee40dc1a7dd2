/*
 * Routes each map action event to the MapView held in Compose state: capture events go to
 * onCaptureActionEvent with the save callback, zoom events rescale the viewpoint, and any other
 * event is ignored.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.compose.ui.content.map.MapActionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class MapActionEventCollector(
    private val mapView: MutableState<MapView?>,
    private val onSave: (Any) -> Unit,
) : FlowCollector<MapActionEvent> {
    override suspend fun emit(it: MapActionEvent) {
        when (it) {
            is MapActionEvent.CaptureActionEvent -> onCaptureActionEvent(mapView.value, onSave)
            is MapActionEvent.ZoomInEvent -> mapView.value?.setViewpointScaleAsync((mapView.value?.mapScale ?: 0.0) / 2.0)
            is MapActionEvent.ZoomOutEvent -> mapView.value?.setViewpointScaleAsync((mapView.value?.mapScale ?: 0.0) * 2.0)
            else -> {}
        }
    }
}
