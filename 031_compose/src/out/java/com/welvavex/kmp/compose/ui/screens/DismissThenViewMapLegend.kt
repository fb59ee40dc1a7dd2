package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal suspend fun dismissThenViewMapLegend(
    isCompactScreen: Boolean,
    dismissSheet: suspend () -> Unit,
    mapViewModel: MapViewModel,
) {
    // On compact screens the sheet stays open while the legend is shown
    if (!isCompactScreen) {
        dismissSheet()
    }
    // Runs after any dismissal finishes. isCompactScreen is passed on, so the event matches
    // whether the sheet was dismissed.
    mapViewModel.onMapEvent(MapEvent.ViewMapLegendEvent(isCompactScreen))
}
