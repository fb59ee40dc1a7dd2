/*
 * Clears the geometry being drawn on the map, resetting the map view's geometry editor and the
 * shared polygon and polyline builders together; the Boolean argument is ignored.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.CoroutineScope

class ClearGeometryAction(
    private val mapView: MutableState<MapView?>,
    private val scope: CoroutineScope,
    private val polygonBuilder: PolygonBuilder,
    private val polylineBuilder: PolylineBuilder
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(event: Boolean) {
        val geometryEditor = mapView.value?.geometryEditor
        if (geometryEditor == null) {
            errorLog("DesktopMapView: geometryEditor is null, cannot clear points")
            return
        }
        // Editor and builders are cleared in one step so that a later save or undo does not read
        // points left over from the cleared sketch.
        geometryEditor.clearGeometry()
        polygonBuilder.parts.clear()
        polylineBuilder.parts.clear()
    }
}
