/*
 * Attaches a map and a geometry editor to a map view, passes the view and the current drawing
 * state to initializeMapView, then loads the map. Only a LOADED status leads on to the
 * layer-loading and floor/level callbacks, in that order. Any other status is only logged.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditor
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.IdentifyButtonState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.StateFlow

@Suppress("LongParameterList")
internal suspend fun collectMapView(
    pair: Pair<ArcGISMap?, MapView?>,
    geometryEditor: GeometryEditor,
    commonMapUiState: CommonMapUiState,
    identifyingState: StateFlow<IdentifyButtonState>,
    onMapEvent: (MapEvent) -> Unit,
    noInteractionMapAreaHolder: SizePositionHolder,
    polylineBuilder: PolylineBuilder,
    polygonBuilder: PolygonBuilder,
    loadMapLayers: suspend () -> Unit,
    updateFloorAndLevelId: () -> Unit
) {
    val (map, mapView) = pair
    // If either half of the pair is null, the call does nothing, not even logging.
    if (map != null && mapView != null) {
        info("MapView collected: map=$map mapView=$mapView")
        // These are set before initializeMapView runs, so that call gets a view already holding
        // this map and editor.
        mapView.map = map
        mapView.geometryEditor = geometryEditor
        initializeMapView(
            mapView,
            commonMapUiState.mapMode.value,
            identifyingState,
            commonMapUiState.collectGeometryType,
            commonMapUiState.drawingGeometryWithMetadata?.toMapGeometry(),
            onMapEvent,
            noInteractionMapAreaHolder,
            geometryEditor,
            polylineBuilder,
            polygonBuilder
        )
        map.load()
        // The status is read once, right after load() returns, so a failed load never reaches
        // loadMapLayers or updateFloorAndLevelId.
        if (map.loadStatus == LoadStatus.LOADED) {
            info("Map loaded")
            loadMapLayers()
            updateFloorAndLevelId()
        } else {
            errorLog("Map failed to load with status: ${map.loadStatus}")
        }
    }
}
