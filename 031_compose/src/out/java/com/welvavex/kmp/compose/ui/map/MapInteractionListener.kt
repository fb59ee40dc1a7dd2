/*
 * Turns plain mouse clicks on a map view into single-tap map events; only click handling is
 * overridden from the default listener. A click is dropped if the mouse moved since the press, or
 * if it lands in the right, top or bottom margin or inside the holder's no-interaction box. A
 * bottom-margin click undoes the last geometry edit instead. Remaining clicks are converted to map
 * coordinates and sent through onMapEvent with the view's units-per-pixel factor and scale.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.util.debug
import javafx.geometry.BoundingBox
import javafx.geometry.Point2D
import javafx.scene.Node
import javafx.scene.input.MouseEvent

class MapInteractionListener(
    private val mapView: MapView,
    private val noInteractionMapArea: SizePositionHolder,
    private val onMapEvent: (MapEvent) -> Unit
) : MapView.DefaultInteractionListener(mapView) {
    override fun onMouseClicked(event: MouseEvent) {
        // A click that ends a drag or pan is ignored, so panning never emits a tap.
        if (!event.isStillSincePress) return

        (event.target as? Node)?.boundsInLocal?.let { screen ->
            // Ignore clicks near the right edge (where the FAB buttons are)
            if (screen.width - event.x < 60.0) {
                debug("Ignoring click event to right of screen in FAB area")
                return
            }

            // Measured from the top edge: y = 80 is dropped, while y = 100 passes.
            if (event.y < 100.0) {
                debug("Ignoring click event to top of screen in floor select chip area")
                return
            }

            // Bottom 300-unit band: for example, with a height of 800, any y above 500 triggers
            // undo on the view's editor, if one is set, and no tap is sent.
            if (screen.height - event.y < 300.0) {
                debug("Ignoring click event to right of screen in FAB area")
                mapView.geometryEditor?.undo()
                return
            }

            noInteractionMapArea.sizePosition?.let { (size, offset) ->
                // Area is derived from the halved offset and size of the no-interaction holder
                val bbox = BoundingBox(
                    offset.x / 2.0,
                    offset.y / 2.0,
                    size.width / 2.0,
                    size.height / 2.0
                )
                // Example: an offset of (200, 100) and a size of (400, 300) give a box starting at
                // (100, 50) that is 200 wide and 150 tall.
                if (bbox.contains(Point2D(event.x, event.y))) {
                    debug("Ignoring click event in noInteractionMapArea ${event.x} ${event.y} $bbox")
                    return
                }
            }

            val screenPoint = Point2D(
                event.x,
                event.y
            )
            // If the location, its converted spatial reference or the created geometry is null,
            // handling ends quietly with no event.
            mapView.screenToLocation(screenPoint)?.let { point ->
                val dpFactor: Double = mapView.unitsPerDensityIndependentPixel
                val geometry = EsriWktUtils.convert(point)
                EsriWktUtils.convert(point.spatialReference)?.let { spatialReference ->
                    MapGeometry.create(geometry, spatialReference = spatialReference)?.let {
                        onMapEvent(MapEvent.SingleTapEvent(
                            tappedPoint = it,
                            screenPointFactor = dpFactor,
                            scale = mapView.mapScale
                        ))
                    }
                }
            }
        }
    }
}
