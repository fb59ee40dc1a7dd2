/*
 * Finishes a drawing session. It reads the editor's geometry and, for polygons and polylines,
 * draws it onto the selection overlay. It then builds a MapGeometry through EsriWktUtils and
 * passes it to the save callback. Last, it stops the editor and empties both builders.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.mapping.view.Graphic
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

class SaveGeometryEffect(
    private val mapView: MutableState<MapView?>,
    private val coroutineScope: CoroutineScope,
    private val commonMapUiState: CommonMapUiState,
    private val desktopMapUIState: DesktopMapUiState,
    private val polygonBuilder: PolygonBuilder,
    private val polylineBuilder: PolylineBuilder,
    private val saveGeometryAndExit: (MapGeometry) -> Unit
) {

    fun run() {
        val geometryEditor =
            mapView.value?.geometryEditor ?: coroutineScope.run {
                errorLog("DesktopMapView: geometryEditor is null, cannot add location points")
                return
            }
        val geometry = geometryEditor.geometry
        // The branch is picked by the type held in the shared map state, not by the editor
        // geometry's own type.
        val mapGeometry = when (commonMapUiState.collectGeometryType) {
            Geometry.Type.Polygon -> {
                // A translucent black fill (alpha 0.2) with a solid black outline of width 1 marks
                // the drawn area.
                val fillSymbol = SimpleFillSymbol(
                    SimpleFillSymbol.Style.SOLID,
                    Color.rgb(0, 0, 0, 0.2),
                    SimpleLineSymbol(
                        SimpleLineSymbol.Style.SOLID,
                        Color.BLACK,
                        1f
                    )
                )
                val polygonGraphic = Graphic(
                    geometry,
                    fillSymbol
                )
                desktopMapUIState.selectionLayerGraphicsOverlay.value.graphics.add(polygonGraphic)

                // The graphic above shows the editor's geometry, but the saved value is built from
                // polygonBuilder's parts. It is stamped with INTERNAL_SPATIAL_REFERENCE.ID rather
                // than the geometry's own reference.
                MapGeometry.create(EsriWktUtils.convert(polygonBuilder.toGeometry()), SpatialReference.create(
                    INTERNAL_SPATIAL_REFERENCE.ID))
            }

            Geometry.Type.Polyline -> {
                val lineSymbol = SimpleLineSymbol(
                    SimpleLineSymbol.Style.SOLID,
                    Color.BLACK,
                    1f
                )
                val polylineGraphic = Graphic(
                    geometry,
                    lineSymbol
                )
                desktopMapUIState.selectionLayerGraphicsOverlay.value.graphics.add(polylineGraphic)
                // As with polygons, the saved value comes from polylineBuilder, not from the
                // editor geometry, and takes the internal spatial reference.
                MapGeometry.create(EsriWktUtils.convert(polylineBuilder.toGeometry()), SpatialReference.create(
                    INTERNAL_SPATIAL_REFERENCE.ID))
            }

            else -> {
                // Any other type adds no graphic; it is converted straight from the editor
                // geometry and keeps that geometry's own spatial reference.
                MapGeometry.create(
                    EsriWktUtils.convert(geometry),
                    EsriWktUtils.convert(geometry.spatialReference)
                )
            }
        }
        // The editor is stopped and the builders emptied only after the callback returns, so an
        // exception thrown by the callback leaves the session and builders as they were.
        saveGeometryAndExit(mapGeometry)
        mapView.value?.geometryEditor?.stop()
        polygonBuilder.parts.clear()
        polylineBuilder.parts.clear()
    }
}
