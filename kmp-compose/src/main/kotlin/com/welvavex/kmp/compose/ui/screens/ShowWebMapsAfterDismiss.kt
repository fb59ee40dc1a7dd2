/*
 * Awaits the given sheet dismissal first, then sends ViewWebMapsEvent to the view model, in that
 * order.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

private suspend fun showWebMapsAfterDismiss(
    dismissSheet: suspend () -> Unit,
    mapViewModel: MapViewModel
) {
    dismissSheet()
    mapViewModel.onMapEvent(MapEvent.ViewWebMapsEvent)
}
