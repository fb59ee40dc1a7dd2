/*
 * Turns a single tap on the map into an identify query: the tapped point is grown into a buffer
 * polygon, and features inside it are looked up at the map scale of the tap.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.GeometryEngine
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.util.warn

class SingleTapBufferIdentifier(
    private val event: MapEvent,
    private val viewModel: MapViewModel,
) {
    suspend fun identify() {
        // Only single tap events are accepted; any other event type fails this cast.
        val tapEvent = event as MapEvent.SingleTapEvent
        // Buffer an area around the tapped point
        val bufferGeom = GeometryEngine.buffer(
            geometry = tapEvent.geometry.geometry,
            spatialReference = tapEvent.geometry.spatialReference,
            distance = tapEvent.scaleFactor * 30
        )
        // Creating the map geometry may yield null, and that case is logged instead of identified.
        val mapGeometry = MapGeometry.create(bufferGeom, spatialRef = tapEvent.geometry.spatialReference)
        if (mapGeometry != null) {
            viewModel.identifyFeatures(geometry = mapGeometry, mapScale = tapEvent.mapScale)
        } else {
            warn("Failed to create buffered geometry around single tap point ${tapEvent.geometry}")
        }
    }
}
