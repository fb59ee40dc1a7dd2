/*
 * Turns a still mouse click on the JavaFX MapView into a MapEvent.SingleTapEvent in place of the
 * default click handling. A click is dropped if it lands near the right or bottom edge of the
 * clicked node, or inside the area held by noInteractionMapArea. Otherwise the screen point
 * becomes a map location, then a geometry with a spatial reference id. That geometry goes to
 * onMapEvent with the units per pixel and the map scale. A null at any step ends the handler with
 * no event.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.util.debug
import javafx.geometry.BoundingBox
import javafx.geometry.Point2D
import javafx.scene.Node
import javafx.scene.input.MouseEvent

@Suppress("VariableNaming")
internal class MapInteractionListener(
    private val mapView: MapView,
    private val noInteractionMapArea: SizePositionHolder,
    private val onMapEvent: (MapEvent) -> Unit,
) : MapView.DefaultInteractionListener(mapView) {
    override fun onMouseClicked(event: MouseEvent) {
        // isStillSincePress is false after a drag, so panning the map does not also send a tap.
        if (event.isStillSincePress) {
            (event.target as? Node)?.let {
                it.boundsInLocal?.let { boundsInLocal ->
                    val X_INTERACTIONS_AREA = 60
                    val Y_INTERACTIONS_AREA = 300

                    // Distances are taken from the node's far edges. With width 800, a click at x
                    // 750 is 50 from the right edge, which is under 60, so it is ignored.
                    if (boundsInLocal.width - event.x < X_INTERACTIONS_AREA) {
                        debug("Ignoring click event to right of screen in FAB area")
                        return
                    } else if (boundsInLocal.height - event.y < Y_INTERACTIONS_AREA) {
                        debug("Ignoring click event to right of screen in FAB area")
                        return
                    }

                    // If no area has been recorded, this check is skipped.
                    noInteractionMapArea.sizePosition?.let {
                        val (size, offset) = it
                        // JavaFX reads the fourth and fifth arguments as width and height, so
                        // offset (100, 40) and size 200x80 give a box at (50, 20) spanning 100x40.
                        val noInteractionBounds =
                            BoundingBox(
                                offset.x / 2.0,
                                offset.y / 2.0,
                                0.0,
                                size.width / 2.0,
                                size.height / 2.0,
                                0.0,
                            )

                        if (noInteractionBounds.contains(Point2D(event.x, event.y))) {
                            debug("Ignoring click event in noInteractionMapArea ${event.x} ${event.y} $noInteractionBounds")
                            return
                        }
                    }

                    val fxPoint = Point2D(event.x, event.y)
                    // A null location ends handling without an event.
                    val mapPoint: Point? = mapView.screenToLocation(fxPoint)
                    mapPoint?.let {
                        val scaleFactor = mapView.unitsPerDensityIndependentPixel
                        val geometry: Geometry = EsriWktUtils.convert(it)
                        // The spatial reference is converted apart from the geometry. A null
                        // result means nothing is reported.
                        val srWkid = EsriWktUtils.convert(it.spatialReference)
                        srWkid?.let {
                            val mapGeometry = MapGeometry.create(geometry, it)
                            mapGeometry?.let {
                                // Only a non-null MapGeometry is reported, together with the scale
                                // factor and the current map scale.
                                onMapEvent(
                                    MapEvent.SingleTapEvent(
                                        mapGeometry,
                                        scaleFactor,
                                        mapView.mapScale,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
