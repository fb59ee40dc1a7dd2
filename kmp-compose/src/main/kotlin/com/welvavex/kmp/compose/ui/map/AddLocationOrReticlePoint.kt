/*
 * Adds one vertex to the geometry being collected, taken either from the latest device position or
 * from the map point under the on-screen reticle, depending on the pan-to-location mode. Both
 * paths project the point into INTERNAL_SPATIAL_REFERENCE and pass it to the caller's polygon
 * builder, polyline builder or GeometryEditor. They also ask compareAndAppendGeometry whether the
 * point is new. The builders and editor keep their vertices between calls, so each call extends
 * the same shape.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditor
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode

import javafx.geometry.Point2D

internal suspend fun addLocationOrReticlePoint(
    desktopMapUIState: DesktopMapUiState,
    currentLocation: () -> PositionMetaData?,
    commonMapUiState: CommonMapUiState,
    polygonBuilder: PolygonBuilder,
    geometryEditor: GeometryEditor,
    polylineBuilder: PolylineBuilder,
    compareAndAppendGeometry: (PositionMetaData, Boolean, MapGeometry?) -> Boolean,
    mapView: MutableState<MapView?>,
    reticlePosition: MutableState<Offset>,
    onMapEvent: (MapEvent) -> Unit
) {
    // The double negation makes this branch run exactly when the mode is PAN_TO_LOCATION or
    // PAN_TO_LOCATION_AND_COMPASS; every other mode uses the reticle.
    if(!(desktopMapUIState.panToLocationMode.value!= PanToLocationMode.PAN_TO_LOCATION && desktopMapUIState.panToLocationMode.value != PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS)) {
        // With no current position, or one whose data list is empty, this branch adds nothing.
        currentLocation()?.let { pmd ->
            pmd.data.lastOrNull()?.let { input ->
                val point = Point(input.x, input.y)
                val projectedPoint2 = GeometryEngine.project(
                    point,
                    SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)
                )
                // project returns a Geometry, so the cast back to Point is needed for addPoint;
                // the builder then rebuilds the whole shape, which replaces the editor's geometry.
                if (commonMapUiState.collectGeometryType == com.esri.core.geometry.Geometry.Type.Polygon) {
                    polygonBuilder.addPoint(projectedPoint2 as Point)
                    val newPolygon = polygonBuilder.toGeometry()
                    geometryEditor.replaceGeometry(newPolygon)

                } else if (commonMapUiState.collectGeometryType == com.esri.core.geometry.Geometry.Type.Polyline) {
                    polylineBuilder.addPoint(projectedPoint2 as Point)
                    val newPolygon = polylineBuilder.toGeometry()
                    geometryEditor.replaceGeometry(newPolygon)
                } else {
                    geometryEditor.insertVertex(point)
                }
                // The editor's current geometry and its spatial reference are each passed through
                // EsriWktUtils.convert and combined into the MapGeometry handed to
                // compareAndAppendGeometry with the true flag.
                val geometry = EsriWktUtils.convert(geometryEditor.geometry)
                val geometry1 = geometryEditor.geometry
                val mapGeom = MapGeometry.create(geometry, EsriWktUtils.convert(geometry1?.spatialReference))
                val isNewPoint = compareAndAppendGeometry(pmd, true, mapGeom)
                // Here the vertex is already in the editor before the check, so a point that is
                // not new is rolled back by emitting an empty PositionMetaData on undoPointFlow.
                if (!isNewPoint) {
                    commonMapUiState.undoPointFlow.emit(PositionMetaData())
                }
            }
        }

    } else {
        val screenx = reticlePosition.value.x
        val screeny =reticlePosition.value.y
        // The reticle's screen offset is shifted by 75 on both axes before screenToLocation turns
        // it into a map point; a missing MapView or a null result skips the add.
        val point2d = Point2D(screenx.toDouble() + 75, screeny.toDouble() + 75)
        val pointway = mapView.value?.screenToLocation(point2d)
        pointway?.let { input ->
            val projectedPoint2 = GeometryEngine.project(
                input,
                SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)
            )
            val point = EsriWktUtils.convert(projectedPoint2)
            // Safe cast: if the converted geometry is not a Point, no vertex is added.
            val mapPoint = point as? com.esri.core.geometry.Point

            mapPoint?.let {
                // add meta-data
                val pmdmapPoint = PositionMetaData().init(it)

                val isNewPoint = compareAndAppendGeometry(pmdmapPoint, false, null)
                // Unlike the location branch, the check runs first, so a point that is not new
                // never reaches the builders or editor and needs no undo.
                if (isNewPoint) {

                    if (commonMapUiState.collectGeometryType == com.esri.core.geometry.Geometry.Type.Polygon) {
                        polygonBuilder.addPoint(projectedPoint2 as Point)
                        val newPolygon = polygonBuilder.toGeometry()
                        geometryEditor.replaceGeometry(newPolygon)
                    } else if (commonMapUiState.collectGeometryType == com.esri.core.geometry.Geometry.Type.Polyline) {
                        polylineBuilder.addPoint(projectedPoint2 as Point)
                        val newPolygon = polylineBuilder.toGeometry()
                        geometryEditor.replaceGeometry(newPolygon)
                    } else {
                        geometryEditor.insertVertex(input)
                    }
                }
            }
        }
    }
    // Runs after either branch, whether or not a vertex was added, so Point collection always
    // raises AddLocationEvent.
    if (commonMapUiState.collectGeometryType == com.esri.core.geometry.Geometry.Type.Point) {
        onMapEvent(MapEvent.AddLocationEvent())
    }
}
