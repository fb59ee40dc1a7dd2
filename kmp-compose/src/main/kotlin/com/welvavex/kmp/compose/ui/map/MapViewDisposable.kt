package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.kmp.util.info

/**
 * An ArcGIS [MapView] DisposableEffectResult implementation.
 *
 * @param mapViewState a [MutableState] object of type [MapView]
 * @param saveLastViewPoint callback that receives the geometry of the last [Viewpoint] when disposed
 * @see [DisposableEffectResult]
 */
internal class MapViewDisposable(
    private val mapViewState: MutableState<MapView?>,
    private val saveLastViewPoint: (viewpoint: DesktopMapGeometry) -> Unit
) : DisposableEffectResult {
    /**
     * The viewpoint is read only while a map is still attached, so it must come before clearing
     * the map; without a map or target geometry, saveLastViewPoint is not called.
     */
    override fun dispose() {
        if (mapViewState.value?.map != null) {
            mapViewState.value?.getCurrentViewpoint(
                Viewpoint.Type.BOUNDING_GEOMETRY
            )?.targetGeometry?.let {
                saveLastViewPoint(
                    DesktopMapGeometry(it, it.spatialReference)
                )
            }
        }
        info("onDispose setting map to null")
        mapViewState.value?.map = null
        mapViewState.value?.graphicsOverlays?.clear()
    }
}
