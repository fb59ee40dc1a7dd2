/*
 * Loads an ArcGIS map and installs it, together with the geometry editor, on the shared map view.
 * It then configures the view from the common map state and loads the layers when the map flow's
 * current map reports LOADED. Any Exception raised in these steps is logged rather than rethrown,
 * so one failing map does not end the collection that called this.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadMapAndLayers(
    map: ArcGISMap?,
    mapView: MutableState<MapView?>,
    geometryEditor: GeometryEditor,
    commonMapUiState: CommonMapUiState,
    identifying: Boolean,
    onMapEvent: (MapEvent) -> Unit,
    noInteractionMapAreaHolder: SizePositionHolder,
    polylineBuilder: PolylineBuilder,
    polygonBuilder: PolygonBuilder,
    desktopMapUiState: DesktopMapUiState,
    loadMapLayers: suspend () -> Unit,
) {
    try {
        // Loading is started before the map is set on the view. A null map skips loading, and the
        // view's map is then set to null.
        map?.load()
        mapView.value?.map = map
        mapView.value?.geometryEditor = geometryEditor
        // Runs after the map and editor are set on the view. The original metadata, if present, is
        // converted to a map geometry and passed in along with the collect geometry type.
        initializeMapView(
            mapView.value,
            commonMapUiState.mapMode.value,
            identifying,
            commonMapUiState.collectGeometryType,
            commonMapUiState.originalMetaData?.toMapGeometry(),
            onMapEvent,
            noInteractionMapAreaHolder,
            geometryEditor,
            polylineBuilder,
            polygonBuilder,
        )

        // The check reads the flow's current value, not the map argument. If a newer map was
        // emitted meanwhile, that map's status decides whether the layers load.
        if (desktopMapUiState.mapFlow.value?.loadStatus == LoadStatus.LOADED) {
            // Layer loading runs on Dispatchers.Default and returns to the caller's dispatcher
            // when it finishes.
            withContext(Dispatchers.Default) {
                loadMapLayers()
            }
        }
    } catch (e: Exception) {
        errorLog("DesktopMapView: Failed to load map", e)
    }
}
