/*
 * Reverts the most recently collected vertex. It first calls undo on the map view's own geometry
 * editor for every geometry type. For polygon or polyline collection, it then drops the last point
 * from the first part of the matching builder and shows the rebuilt geometry in the injected
 * editor. Any other collection type gets only the view editor's undo.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditor
import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.CoroutineScope

/**
 * Handles undo operations for Desktop map.
 * Manages undoing geometry points for different geometry types.
 */
class DesktopMapUndoHandler(
    private val mapView: MutableState<MapView?>,
    private val scope: CoroutineScope,
    private val commonMapUiState: CommonMapUiState,
    private val polygonBuilder: PolygonBuilder,
    private val geometryEditor: GeometryEditor,
    private val polylineBuilder: PolylineBuilder,
) {
    fun undoPoint(bpmMetaData: PositionMetaData) {
        // A missing map view or view editor ends the call early with a log entry, so neither
        // builder is touched.
        val mapViewEditor = mapView.value?.geometryEditor
        if (mapViewEditor == null) {
            errorLog("DesktopMapView: geometryEditor is null, cannot undo point")
            return
        }

        // This runs before the builder is trimmed and before the collection type is checked, so
        // Point collection reaches this undo too.
        mapViewEditor.undo()

        if (commonMapUiState.collectGeometryType == Geometry.Type.Polygon) {
            if (!polygonBuilder.parts.isNullOrEmpty()) {
                val firstPart = polygonBuilder.parts.first()
                // The last point is removed by position, so an earlier copy of it stays in place.
                val lastIndex = firstPart.pointCount - 1
                // With pointCount 3, lastIndex is 2 and the third point goes. An empty part gives
                // -1, which removes nothing, but the geometry below is still replaced.
                if (lastIndex >= 0) firstPart.removePoint(lastIndex)
                geometryEditor.replaceGeometry(polygonBuilder.toGeometry())
            } else {
                errorLog(
                    "DesktopMapView: polygonBuilder parts are empty " +
                        "for the Polygon, cannot undo point",
                )
            }
        } else if (commonMapUiState.collectGeometryType == Geometry.Type.Polyline) {
            // This mirrors the polygon branch: only the first part is trimmed, and the editor then
            // receives the rebuilt polyline.
            if (!polylineBuilder.parts.isNullOrEmpty()) {
                val firstPart = polylineBuilder.parts.first()
                val lastIndex = firstPart.pointCount - 1
                if (lastIndex >= 0) firstPart.removePoint(lastIndex)
                geometryEditor.replaceGeometry(polylineBuilder.toGeometry())
            } else {
                errorLog(
                    "DesktopMapView: polylineBuilder parts are empty " +
                        "for the Polyline, cannot undo point",
                )
            }
        }
    }
}
