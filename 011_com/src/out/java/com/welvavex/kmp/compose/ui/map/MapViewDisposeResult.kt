/*
 * Runs when the hosting Compose disposable effect ends. It saves the current visible bounds
 * through saveLastViewPoint, then detaches the map and removes all graphics overlays from the
 * view.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.kmp.util.info

class MapViewDisposeResult(private val mapView: MutableState<MapView?>,
                           private val saveLastViewPoint: (DesktopMapGeometry) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        // Remember the visible extent before the map is detached.
        if (mapView.value?.map != null) {
            // Asks for the bounding-geometry viewpoint; if the view or its target geometry is
            // null, nothing is saved, but the map is still detached below.
            val bounds = mapView.value
                ?.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY)
                ?.targetGeometry
            bounds?.let {
                val currentViewpoint =
                    DesktopMapGeometry(it, it.spatialReference)
                saveLastViewPoint(currentViewpoint)
            }
        }
        info("onDispose setting map to null")
        mapView.value?.map = null
        mapView.value?.graphicsOverlays?.clear()
    }
}
