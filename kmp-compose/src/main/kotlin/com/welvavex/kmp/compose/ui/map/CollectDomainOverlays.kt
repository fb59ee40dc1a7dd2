/*
 * Forwards each emission of the UI state's domain overlay flow to a DomainOverlayCollector bound
 * to the shared map view holder.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.MapView

internal suspend fun collectDomainOverlays(
    desktopMapUiState: DesktopMapUiState,
    mapView: MutableState<MapView?>,
) {
    desktopMapUiState.domainItemGraphicalOverlayFlow.collect(
        DomainOverlayCollector(mapView, desktopMapUiState),
    )
}
