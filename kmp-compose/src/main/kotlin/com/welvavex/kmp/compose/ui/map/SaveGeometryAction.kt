/*
 * Turns the finished sketch into a MapGeometry and passes it to the saveGeometryAndExit callback.
 * The collect type in the common UI state picks the branch. Polygons and polylines are built from
 * the shared builders and tagged with the internal spatial reference, and the editor's current
 * shape is also drawn as a graphic on the selection overlay. Any other type is converted straight
 * from the editor's geometry with that geometry's own spatial reference. After the callback runs,
 * the editor is stopped and both builders are emptied.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.SimpleFillSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.core.geometry.Geometry
import com.esri.core.geometry.SpatialReference
import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.util.errorLog
import javafx.scene.paint.Color
import kotlinx.coroutines.CoroutineScope

// Saves the edited geometry, stops the geometry editor and resets the builders
class SaveGeometryAction(
    private val mapView: MutableState<MapView?>,
    private val scope: CoroutineScope,
    private val commonMapUiState: CommonMapUiState,
    private val desktopMapUiState: DesktopMapUiState,
    private val polygonBuilder: PolygonBuilder,
    private val polylineBuilder: PolylineBuilder,
    private val saveGeometryAndExit: (MapGeometry) -> Unit
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(event: Boolean) {
        val geometryEditor = mapView.value?.geometryEditor

        // Without an editor nothing is saved, the callback is not called, and the builders keep
        // their parts.
        if (geometryEditor == null) {
            errorLog("DesktopMapView: geometryEditor is null, cannot add location points")
            return
        }

        val mapGeometry = when (commonMapUiState.collectGeometryType) {
            Geometry.Type.Polygon -> {
                val polygonSymbol = SimpleFillSymbol(
                    SimpleFillSymbol.Style.SOLID,
                    Color.rgb(0, 0, 0, 0.2),
                    SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.BLACK, 1f)
                )
                // The overlay graphic uses the editor's geometry, while the saved value below
                // comes from polygonBuilder, so the two agree only while the builder holds the
                // same points as the editor.
                val polygonGraphic = Graphic(geometryEditor.geometry, polygonSymbol)
                (this.desktopMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                    polygonGraphic
                )
                val polygon = polygonBuilder.toGeometry()
                MapGeometry.create(
                    wkt = EsriWktUtils.convert(polygon),
                    sr = SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)
                )
            }

            Geometry.Type.Polyline -> {
                val polylineSymbol =
                    SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.BLACK, 1f)
                val polylineGraphic = Graphic(geometryEditor.geometry, polylineSymbol)
                (this.desktopMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay).graphics.add(
                    polylineGraphic
                )
                val polyline = polylineBuilder.toGeometry()
                MapGeometry.create(
                    wkt = EsriWktUtils.convert(polyline),
                    sr = SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)
                )
            }

            else -> {
                // This branch takes its spatial reference from the geometry itself rather than the
                // internal one used by the other two branches.
                MapGeometry.create(
                    wkt = EsriWktUtils.convert(geometryEditor.geometry),
                    sr = EsriWktUtils.convert(geometryEditor.geometry.spatialReference)
                )
            }
        }
        // The callback receives the geometry before cleanup, and the builders are emptied only
        // afterwards, so the next sketch starts with no parts.
        exitMap(mapGeometry)

        this.mapView.value?.geometryEditor?.stop()
        polygonBuilder.parts.clear()
        polylineBuilder.parts.clear()
    }

    private fun exitMap(geometry: MapGeometry) {
        saveGeometryAndExit(geometry)
    }
}
