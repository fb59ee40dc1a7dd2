/*
 * Removes the most recently added point of the sketch. It first calls undo on the map view's
 * editor. For polygon or polyline collection it then trims the last point from the first part of
 * the matching builder, and replaces the geometry of the editor given in the constructor with the
 * builder's result. Any other geometry type gets only the editor undo.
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

class UndoPointAction(
    private val mapView: MutableState<MapView?>,
    private val scope: CoroutineScope,
    private val commonMapUiState: CommonMapUiState,
    private val polygonBuilder: PolygonBuilder,
    private val geometryEditor: GeometryEditor,
    private val polylineBuilder: PolylineBuilder
) : suspend (PositionMetaData) -> Unit {
    override suspend fun invoke(metaData: PositionMetaData) {
        // This local editor is read from the map view and shadows the constructor field. Undo goes
        // to it, while replaceGeometry below reaches the field through this.
        val geometryEditor = mapView.value?.geometryEditor
        if (geometryEditor == null) {
            errorLog("DesktopMapView: geometryEditor is null, cannot undo point")
            return
        }

        geometryEditor.undo()

        // Drop the last point of the first part and push the result back into the editor
        if (this.commonMapUiState.collectGeometryType == Geometry.Type.Polygon) {
            if (!polygonBuilder.parts.isNullOrEmpty()) {
                val part = polygonBuilder.parts.first()
                // The last point is removed by position, so an earlier copy of it stays in place.
                val index = part.pointCount - 1
                // A part with no points gives index -1, so nothing is removed, but the editor's
                // geometry is still replaced with the builder's result.
                if (index >= 0) {
                    part.removePoint(index)
                }
                this.geometryEditor.replaceGeometry(this.polygonBuilder.toGeometry())
            } else {
                errorLog("DesktopMapView: polygonBuilder parts are empty for the Polygon, cannot undo point")
            }
        } else if (this.commonMapUiState.collectGeometryType == Geometry.Type.Polyline) {
            if (!polylineBuilder.parts.isNullOrEmpty()) {
                val part = polylineBuilder.parts.first()
                // Same trimming as the polygon branch: with three points, index 2 is removed,
                // leaving two.
                val index = part.pointCount - 1
                if (index >= 0) {
                    part.removePoint(index)
                }
                this.geometryEditor.replaceGeometry(this.polylineBuilder.toGeometry())
            } else {
                errorLog("DesktopMapView: polygonBuilder parts are empty for the Polyline, cannot undo point")
            }
        }
    }
}
