/*
 * Wires a map and its map view together once both exist, then loads the map. It sets the map and
 * the shared geometry editor on the view, and configures the view's interaction from the current
 * map mode, collect geometry type and drawing geometry. It then awaits the map load. Layers and
 * the floor/level are updated only when the map reaches LOADED; otherwise the status is logged.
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
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info

class MapViewLoadEffect(
    private val geometryEditor: GeometryEditor,
    private val commonMapUiState: CommonMapUiState,
    private val identifying: Boolean,
    private val onMapEvent: (MapEvent) -> Unit,
    private val noInteractionMapAreaHolder: SizePositionHolder,
    private val polylineBuilder: PolylineBuilder,
    private val polygonBuilder: PolygonBuilder,
    private val loadMapLayers: suspend () -> Unit,
    private val updateFloorAndLevelId: () -> Unit,
){
    /** Load and initialize map + mapView in one place **/
    suspend operator fun invoke(pair: Pair<ArcGISMap?, MapView?>) {
        val (localMap, localMapView) = pair
        // If either side is still null, nothing is set or loaded, and the work waits for a later
        // pair where both are present.
        if (localMap == null || localMapView == null) return

        info("MapView collected: map=$localMap mapView=$localMapView")

        // Assign map and geometryEditor first
        localMapView.map = localMap
        // The map and editor are assigned before initializeMapView, so that the set-up call runs
        // against the view that already holds them.
        localMapView.geometryEditor = geometryEditor

        // Initialize the map view
        localMapView.initializeMapView(
            mapMode = commonMapUiState.mapMode.value,
            isIdentifying = identifying,
            collectGeometryType = commonMapUiState.collectGeometryType,
            snappableGeometry = commonMapUiState.drawingGeometryWithMetadata?.toMapGeometry(),
            onMapEvent = onMapEvent,
            noInteractionMapAreaHolder = noInteractionMapAreaHolder,
            geometryEditor = geometryEditor,
            polylineBuilder = polylineBuilder,
            polygonBuilder = polygonBuilder,
        )

        // Load the map, then its layers and the floor/level
        localMap.load()

        // Any status other than LOADED skips the layer and floor/level steps, since both work on
        // the loaded map.
        if (localMap.loadStatus == LoadStatus.LOADED) {
            info("Map loaded")
            loadMapLayers()
            updateFloorAndLevelId()
        } else {
            errorLog("Map failed to load with status: ${localMap.loadStatus}")
        }
    }
}
