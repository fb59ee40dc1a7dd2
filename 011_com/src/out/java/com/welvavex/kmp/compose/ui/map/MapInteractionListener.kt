/*
 * Filters mouse clicks on the map view and turns the rest into single-tap map events. A click
 * counts only if the mouse has not moved since the press and its target is a Node with local
 * bounds. Clicks near the right edge, near the top, near the bottom (which undoes a geometry edit
 * instead) or inside a stored no-interaction rectangle are dropped. A surviving click becomes a
 * map point, which is sent to onMapEvent with the view's units per pixel and its current scale.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Point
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
    private val onMapEvent: (event: MapEvent) -> Unit
) : MapView.DefaultInteractionListener(mapView) {
    override fun onMouseClicked(event: MouseEvent) {
        // A drag also ends in a click, so requiring a still mouse keeps panning from being read as
        // a tap.
        if (event.isStillSincePress) {
            val targetNode = event.target as? Node
            targetNode?.let {
                it.boundsInLocal?.let { bounds ->
                    if (bounds.width - event.x < 60) {
                        debug("Ignoring click event to right of screen in FAB area")
                        return
                    }
                    if (event.y < 100) {
                        debug("Ignoring click event to top of screen in floor select chip area")
                        return
                    }
                    // A click in the bottom area undoes the last geometry edit instead of tapping the map.
                    if (bounds.height - event.y < 300) {
                        debug("Ignoring click event to right of screen in FAB area")
                        mapView.geometryEditor?.undo()
                        return
                    }
                    // Skipped entirely while no size and position have been stored.
                    noInteractionMapArea.sizePosition?.let {
                        // The stored position and size are halved. The fourth and fifth arguments
                        // are width and height, so position (200, 100) with size 400x300 gives x
                        // 100..300, y 50..200.
                        val noInteractionBounds = BoundingBox(
                            it.second.x / 2.0, it.second.y / 2.0, 0.0,
                            it.first.width / 2.0,
                            it.first.height / 2.0, 0.0
                        )
                        if (noInteractionBounds.contains(Point2D(event.x, event.y))) {
                            debug(
                                "Ignoring click event " +
                                        "in noInteractionMapArea " +
                                        "${event.x} ${event.y} $noInteractionBounds"
                            )
                            return
                        }
                    }

                    val screenPoint = Point2D(event.x, event.y)
                    // When this returns null, no event is emitted.
                    val mapPoint: Point? = mapView.screenToLocation(screenPoint)
                    mapPoint?.let { point ->
                        val scaleFactor = mapView.unitsPerDensityIndependentPixel
                        // The point and its spatial reference are converted to the shared geometry
                        // model; if either conversion or MapGeometry.create yields null, the tap
                        // is dropped without an event.
                        val commonGeometry = EsriWktUtils.convert(point)
                        val sr = EsriWktUtils.convert(point.spatialReference)
                        sr?.let {
                            val desktopMapPoint =
                                MapGeometry.create(commonGeometry, sr)
                            desktopMapPoint?.let {
                                onMapEvent(
                                    MapEvent.SingleTapEvent(
                                        desktopMapPoint,
                                        scaleFactor,
                                        mapView.mapScale
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
