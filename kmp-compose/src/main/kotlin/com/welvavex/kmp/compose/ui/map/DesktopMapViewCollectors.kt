/*
 * Two suspending collectors pass flow emissions on to the ArcGIS MapView held in a Compose
 * MutableState. collectMapViewPointUpdates applies a requested viewpoint only when the map has
 * loaded and the domain item overlay flow holds a value. Otherwise it sets
 * pendingUpdateMapViewPoint and drops that point. collectMapActionEvents turns capture, zoom-in
 * and zoom-out events from the common UI state into MapView calls. Each function suspends until
 * its flow stops emitting.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapActionEvent

internal suspend fun collectMapViewPointUpdates(
    desktopMapUIState: DesktopMapUiState,
    mapView: MutableState<MapView?>,
) {
    desktopMapUIState.updateMapViewPointFlow.collect { desktopMapViewPoint ->
        // Check if map view is loaded
        val mapLoaded: Boolean = when {
            mapView.value != null ->
                when {
                    mapView.value!!.map == null -> false
                    // A map that is still loading or failed to load counts as not loaded. So does
                    // a null overlay value.
                    mapView.value!!.map?.loadStatus != LoadStatus.LOADED ||
                        desktopMapUIState.domainItemGraphicalOverlayFlow.value == null
                    ->
                        false

                    else -> true
                }

            mapView.value == null -> false
            else -> true
        }
        if (!mapLoaded) {
            // The skipped viewpoint is not kept; only the flag records that an update was missed.
            desktopMapUIState.pendingUpdateMapViewPoint = true
            return@collect
        } else {
            desktopMapUIState.pendingUpdateMapViewPoint = false
            updateMapViewPoint(desktopMapViewPoint, mapView)
        }
    }
}

internal suspend fun collectMapActionEvents(
    commonMapUiState: CommonMapUiState,
    mapView: MutableState<MapView?>,
    onSave: (Any?) -> Unit,
) {
    commonMapUiState.modelToUiEventFlow.collect { event ->
        when {
            event is MapActionEvent.CaptureActionEvent -> {
                onCaptureActionEvent(mapView.value, onSave)
            }

            event is MapActionEvent.ZoomInEvent -> {
                // Halving the scale zooms in: 1:10000 becomes 1:5000. With no MapView, the ?. call
                // skips the update.
                mapView.value?.setViewpointScaleAsync(
                    mapView.value?.mapScale?.div(2.0) ?: 0.0
                )
            }

            event is MapActionEvent.ZoomOutEvent -> {
                // Doubling the scale zooms out: 1:10000 becomes 1:20000.
                mapView.value?.setViewpointScaleAsync(
                    mapView.value?.mapScale?.times(2.0) ?: 0.0
                )
            }
        }
    }
}
