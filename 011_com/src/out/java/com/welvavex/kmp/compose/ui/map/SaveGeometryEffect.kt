/*
 * Finishes a geometry edit and saves it. It reads the editor's current geometry, converts it to a
 * MapGeometry, and passes it with the current facility and level ids to the save callback. For
 * polylines and polygons, the drawn shape is also added to the selection overlay, and the saved
 * value comes from the shared builders in the internal spatial reference. Afterwards the editor is
 * stopped and both builders are emptied.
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
    private val scope: CoroutineScope,
    private val commonMapUiState: CommonMapUiState,
    private val desktopMapUIState: DesktopMapUiState,
    private val polygonBuilder: PolygonBuilder,
    private val polylineBuilder: PolylineBuilder,
    private val saveGeometryAndExit: (
        mapGeometry: MapGeometry?,
        facilityId: String?,
        levelId: String?
    ) -> Unit,
) {
    suspend operator fun invoke(enabled: Boolean) {
        // Without a map view or editor, nothing is saved and only an error is logged.
        mapView.value?.geometryEditor?.also { geometryEditor ->
            val boundaryGeometry = geometryEditor.geometry
            val mapGeometry =
                when (commonMapUiState.collectGeometryType) {
                    // The overlay graphic uses the editor's geometry, but the saved value is
                    // converted from polylineBuilder, so the builder must already hold the drawn
                    // line.
                    Geometry.Type.Polyline -> {
                        // move symbol to selection layer
                        desktopMapUIState.selectionLayerGraphicsOverlay.value.graphics.add(
                            Graphic(
                                boundaryGeometry,
                                SimpleLineSymbol(
                                    SimpleLineSymbol.Style.SOLID,
                                    Color.BLACK,
                                    1F
                                )
                            )
                        )
                        MapGeometry.create(
                            EsriWktUtils.convert(polylineBuilder.toGeometry()),
                            SpatialReference.create(
                                INTERNAL_SPATIAL_REFERENCE.id.toLong()
                            )
                        )
                    }

                    // Same as the polyline case, but with a black fill at 0.2 opacity and a black
                    // outline of width 1; the saved value comes from polygonBuilder, cast to
                    // Geometry.
                    Geometry.Type.Polygon -> {
                        // move symbol to selection layer
                        desktopMapUIState.selectionLayerGraphicsOverlay.value.graphics.add(
                            Graphic(
                                boundaryGeometry,
                                SimpleFillSymbol(
                                    SimpleFillSymbol.Style.SOLID,
                                    Color.rgb(0, 0, 0, .2),
                                    SimpleLineSymbol(
                                        SimpleLineSymbol.Style.SOLID,
                                        Color.BLACK,
                                        1F
                                    )
                                )
                            )
                        )
                        MapGeometry.create(
                            EsriWktUtils.convert(polygonBuilder.toGeometry()) as Geometry,
                            SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id.toLong())
                        )
                    }

                    else -> {
                        // Any other type is converted straight from the editor geometry and keeps
                        // that geometry's own spatial reference.
                        MapGeometry.create(
                            EsriWktUtils.convert(boundaryGeometry),
                            EsriWktUtils.convert(boundaryGeometry.spatialReference)
                        )
                    }
                }

            saveGeometryAndExit(
                mapGeometry,
                desktopMapUIState.currentFacility.value?.facilityId,
                commonMapUiState.selectedLevelId.value
            )
            // Clearing both builders after the save keeps the next polyline or polygon edit from
            // starting with these parts.
            mapView.value?.geometryEditor?.stop()
            polygonBuilder.parts.clear()
            polylineBuilder.parts.clear()
        } ?: errorLog("DesktopMapView: geometryEditor is null, cannot add location points")
    }
}
