/*
 * Starts collecting the UI state's map flow and hands each emitted map to a MapFlowCollector. The
 * collector is built from the caller's editor, geometry builders, mode state and callbacks. The
 * call suspends until the flow completes or the coroutine is cancelled, so code after it in the
 * same coroutine waits for that. The collector then loads each map and attaches it to the shared
 * view holder.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditor
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent

internal suspend fun collectMapFlow(
    desktopMapUiState: DesktopMapUiState,
    mapView: MutableState<MapView?>,
    geometryEditor: GeometryEditor,
    commonMapUiState: CommonMapUiState,
    identifying: Boolean,
    onMapEvent: (MapEvent) -> Unit,
    noInteractionMapAreaHolder: SizePositionHolder,
    polylineBuilder: PolylineBuilder,
    polygonBuilder: PolygonBuilder,
    loadMapLayers: suspend () -> Unit,
) {
    // identifying is passed as a plain Boolean and stored in the collector, so a later change does
    // not reach it unless collection is restarted with a new call.
    desktopMapUiState.mapFlow.collect(
        MapFlowCollector(
            mapView = mapView,
            geometryEditor = geometryEditor,
            commonMapUiState = commonMapUiState,
            identifying = identifying,
            onMapEvent = onMapEvent,
            noInteractionMapAreaHolder = noInteractionMapAreaHolder,
            polylineBuilder = polylineBuilder,
            polygonBuilder = polygonBuilder,
            desktopMapUiState = desktopMapUiState,
            loadMapLayers = loadMapLayers,
        )
    )
}
