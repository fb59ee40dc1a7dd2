package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.MapView

/**
 * Collects each Map of <GraphicsOverlay> from the UI state and replaces the GraphicsOverlays on
 * the map with them.
 */
suspend fun overlaySync(
    desktopMapUIState: DesktopMapUiState,
    mapView: MutableState<MapView?>,
) {
    // Suspends while collecting, so the caller's coroutine stays busy until it is cancelled.
    desktopMapUIState.domainItemGraphicalOverlayFlow.collect(
        OverlayFlowCollector(mapView, desktopMapUIState)
    )
}
