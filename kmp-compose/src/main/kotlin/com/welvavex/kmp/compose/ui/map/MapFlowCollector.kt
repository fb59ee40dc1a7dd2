/*
 * Acts as the map flow's collector and passes each emitted ArcGISMap, or null, to
 * loadMapAndLayers. The view holder, editor, builders, state and callbacks it passes along are all
 * fixed at construction. Each emission is logged and then handled on Dispatchers.IO. emit returns
 * only after map setup and any layer loading finish, so the collector takes no new value until the
 * previous one has been handled.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditor
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.util.info
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class MapFlowCollector(
    private val mapView: MutableState<MapView?>,
    private val geometryEditor: GeometryEditor,
    private val commonMapUiState: CommonMapUiState,
    private val identifying: Boolean,
    private val onMapEvent: (MapEvent) -> Unit,
    private val noInteractionMapAreaHolder: SizePositionHolder,
    private val polylineBuilder: PolylineBuilder,
    private val polygonBuilder: PolygonBuilder,
    private val desktopMapUiState: DesktopMapUiState,
    private val loadMapLayers: suspend () -> Unit,
) : FlowCollector<ArcGISMap?> {
    override suspend fun emit(value: ArcGISMap?) {
            // The log shows both the new map and the view holder's current value. This reveals
            // whether a map arrived before any view was set.
            info("DesktopMapView: mapFlow emitted new map: $value mapView: ${mapView.value}")
            // loadMapAndLayers catches its own exceptions, so a failing map does not cancel this
            // collector or the coroutine that drives it.
            withContext(Dispatchers.IO) {
                loadMapAndLayers(
                    map = value,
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
            }
    }
}
