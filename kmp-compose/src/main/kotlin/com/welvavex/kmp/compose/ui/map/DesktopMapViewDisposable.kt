/*
 * When the composition effect ends, this reads the MapView's current bounding-geometry viewpoint
 * and hands it to saveLastViewPoint. It then detaches the map and clears the graphics overlays.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.kmp.util.info

internal class DesktopMapViewDisposable(
    private val mapView: MutableState<MapView?>,
    private val saveLastViewPoint: (viewPoint: DesktopMapGeometry?) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        if (
            mapView.value?.map != null
        ) {
            // The viewpoint is read while the map is still attached, before it is set to null
            // below.
            var lastViewPoint: Geometry? =
                mapView.value?.getCurrentViewpoint(
                    Viewpoint.Type.BOUNDING_GEOMETRY,
                )?.targetGeometry

            if (lastViewPoint != null) {
                // The geometry is passed together with its own spatial reference, so the saved
                // viewpoint keeps its coordinate system.
                saveLastViewPoint(DesktopMapGeometry(lastViewPoint, lastViewPoint.spatialReference))
            }
        }
        info("onDispose setting map to null")
        mapView.value?.map = null
        mapView.value?.graphicsOverlays?.clear()
    }
}
