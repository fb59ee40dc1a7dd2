/*
 * Waits for the sheet dismissal to finish, then sends the view-web-maps event to the map view
 * model.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun DismissSheetAndViewWebMaps(
    dismissSheet: suspend () -> Unit,
    mapViewModel: MapViewModel
) {
    dismissSheet()
    mapViewModel.onMapEvent(com.welvavex.kmp.compose.ui.content.map.MapEvent.ViewWebMapsEvent)
}
