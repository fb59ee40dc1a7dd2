/*
 * Collects the UI state's domain item overlay flow into a DomainItemOverlayCollector built from
 * the map view holder, suspending for as long as that collection runs.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.MapView

suspend fun collectDomainItemGraphicalOverlay(desktopMapUiState: DesktopMapUiState,
                                              mapView: MutableState<MapView?>) {
    desktopMapUiState.domainItemGraphicalOverlayFlow.collect(
        DomainItemOverlayCollector(mapView, desktopMapUiState)
    )
}
