/*
 * Awaits the given sheet dismissal first, then sends ViewOfflineMapAreasEvent to the view model,
 * in that order.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

private suspend fun showOfflineMapAreasAfterDismiss(
    dismissSheet: suspend () -> Unit,
    mapViewModel: MapViewModel
) {
    dismissSheet()
    mapViewModel.onMapEvent(MapEvent.ViewOfflineMapAreasEvent)
}
