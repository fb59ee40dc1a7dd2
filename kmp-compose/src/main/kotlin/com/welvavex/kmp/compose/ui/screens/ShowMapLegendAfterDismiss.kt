package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

private suspend fun showMapLegendAfterDismiss(
    isCompactScreen: Boolean,
    dismissSheet: suspend () -> Unit,
    mapViewModel: MapViewModel
) {
    // On compact screens the legend is shown without closing the sheet first
    if (!isCompactScreen) {
        dismissSheet()
    }
    // Passes the flag along, so the event also tells whether the sheet was left open.
    mapViewModel.onMapEvent(MapEvent.ViewMapLegendEvent(isCompactScreen))
}
