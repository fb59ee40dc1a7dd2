/*
 * Turns a map tap into a collected vertex. In the pan-to-location modes, the latest position from
 * the current-location source is used; otherwise the map point under the reticle is used. The
 * point is projected to the internal spatial reference, appended to the polygon or polyline
 * builder, and pushed into the geometry editor; other types insert a vertex directly.
 * compareAndAppendGeometry decides acceptance with different timing per path. For location taps it
 * runs after the point is added, and a false result emits an undo request. For free taps it runs
 * first and gates the add.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditor
import com.esri.core.geometry.Geometry as EsriGeometry
import com.esri.core.geometry.Point as EsriPoint
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import javafx.geometry.Point2D

/**
 * Handles map tap interactions for Desktop.
 * Manages different tap scenarios based on pan-to-location mode and geometry type.
 */
class DesktopMapTapHandler(
    private val desktopMapUIState: DesktopMapUiState,
    private val currentLocation: () -> PositionMetaData?,
    private val commonMapUiState: CommonMapUiState,
    private val polygonBuilder: PolygonBuilder,
    private val geometryEditor: GeometryEditor,
    private val polylineBuilder: PolylineBuilder,
    private val compareAndAppendGeometry: (
        PositionMetaData,
        Boolean,
        MapGeometry?,
    ) -> Boolean,
    private val mapView: MutableState<MapView?>,
    private val reticlePosition: MutableState<Offset>,
    private val onMapEvent: (MapEvent) -> Unit,
) {
    suspend fun onMapTap(trigger: Boolean) {
        if (desktopMapUIState.panToLocationMode.value == PanToLocationMode.PAN_TO_LOCATION ||
            desktopMapUIState.panToLocationMode.value == PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS
        ) {
            onCurrentLocationMapTap()
        } else {
            onFreeSpaceMapTap()
        }
        // This runs after either tap path, whether or not the point was accepted, so Point
        // collection always emits AddLocationEvent.
        if (commonMapUiState.collectGeometryType == EsriGeometry.Type.Point) {
            onMapEvent(MapEvent.AddLocationEvent())
        }
    }

    private suspend fun onCurrentLocationMapTap() {
        // No known location means nothing is added. Data that is null or empty makes lastOrNull
        // yield null, so the block is skipped too.
        val location = currentLocation() ?: return
        location.data?.lastOrNull()?.let { last ->
            val pointGeom =
                Point(
                    last.x, last.y,
                )
            // The point is built with no spatial reference, so the projection relies on how
            // GeometryEngine treats such input. The builder branches cast the result straight to
            // Point.
            val projected =
                GeometryEngine.project(
                    pointGeom,
                    SpatialReference.create(
                        INTERNAL_SPATIAL_REFERENCE.id,
                    ),
                )

            if (commonMapUiState.collectGeometryType == EsriGeometry.Type.Polygon) {
                polygonBuilder.addPoint(projected as Point)
                geometryEditor.replaceGeometry(polygonBuilder.toGeometry())
            } else if (commonMapUiState.collectGeometryType == EsriGeometry.Type.Polyline) {
                polylineBuilder.addPoint(projected as Point)
                geometryEditor.replaceGeometry(polylineBuilder.toGeometry())
            } else {
                // Other geometry types take the unprojected point straight into the editor.
                geometryEditor.insertVertex(
                    Point(last.x, last.y)
                )
            }
            // Both conversions read the editor's state after the new vertex, so the MapGeometry
            // describes the whole collected shape rather than the single point.
            val gemetry = EsriWktUtils.convert(geometryEditor.geometry)
            val spatialreference = EsriWktUtils.convert(geometryEditor.geometry?.spatialReference)
            val mapGeometry =
                MapGeometry.create(
                    gemetry,
                    spatialreference,
                )
            // true marks a location tap and passes the full geometry. The point is already in the
            // builder, so a false result is answered only by emitting an empty PositionMetaData on
            // undoPointFlow.
            val result = compareAndAppendGeometry(location, true, mapGeometry)

            if (!result) {
                commonMapUiState.undoPointFlow.emit(
                    PositionMetaData()
                )
            }
        }
    }

    private fun onFreeSpaceMapTap() {
        // Screen point under the reticle center
        val pointGeom =
            mapView.value?.screenToLocation(
                Point2D(
                    reticlePosition.value.x.toDouble() + 75,
                    reticlePosition.value.y.toDouble() + 75,
                ),
            )
        pointGeom?.let { geometryPoint: Point ->
            val projectedGeneroc =
                GeometryEngine.project(
                    geometryPoint,
                    SpatialReference.create(
                        INTERNAL_SPATIAL_REFERENCE.id,
                    ),
                )
            val esriPoint = EsriWktUtils.convert(projectedGeneroc)
            // The tap proceeds only if the converted projection is a point. The position built
            // from it is checked with false and no geometry before anything is added.
            if (esriPoint is EsriPoint) {
                val position = PositionMetaData().init(esriPoint)
                val result = compareAndAppendGeometry(position, false, null)

                if (result) {
                    if (commonMapUiState.collectGeometryType == EsriGeometry.Type.Polygon) {
                        polygonBuilder.addPoint(projectedGeneroc as Point)
                        val geometry: Geometry = polygonBuilder.toGeometry()
                        geometryEditor.replaceGeometry(geometry)
                    } else if (commonMapUiState.collectGeometryType == EsriGeometry.Type.Polyline) {
                        polylineBuilder.addPoint(projectedGeneroc as Point)
                        val geometry: Geometry = polylineBuilder.toGeometry()
                        geometryEditor.replaceGeometry(geometry)
                    } else {
                        // Unlike the builder branches, this inserts the unprojected map point into
                        // the editor.
                        geometryEditor.insertVertex(geometryPoint)
                    }
                }
            }
        }
    }
}
