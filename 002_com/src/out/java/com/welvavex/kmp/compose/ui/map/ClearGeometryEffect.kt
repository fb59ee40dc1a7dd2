/*
 * Wipes the sketch being drawn: the map view's geometry editor is emptied and both builders drop
 * all their parts, so the next drawing starts from nothing.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.CoroutineScope

class ClearGeometryEffect(
    private val mapView: MutableState<MapView?>,
    private val coroutineScope: CoroutineScope,
    private val polygonBuilder: PolygonBuilder,
    private val polylineBuilder: PolylineBuilder,
) {
    fun run() {
        // With no map view or no editor it logs and returns early, and the builders keep their
        // parts; run on the scope only supplies a receiver for the log call.
        val geometryEditor = mapView.value?.geometryEditor ?: coroutineScope.run {
            errorLog("DesktopMapView: geometryEditor is null, cannot clear points")
            return
        }
        geometryEditor.clearGeometry()
        polygonBuilder.parts.clear()
        polylineBuilder.parts.clear()
    }
}
