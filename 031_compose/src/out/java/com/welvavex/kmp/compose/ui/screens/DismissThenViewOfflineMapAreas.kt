/*
 * Closes the sheet and then requests the offline map areas view.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal suspend fun dismissThenViewOfflineMapAreas(dismissSheet: suspend () -> Unit, mapViewModel: MapViewModel) {
    // If dismissal throws, the event below is never sent.
    dismissSheet()
    mapViewModel.onMapEvent(MapEvent.ViewOfflineMapAreasEvent)
}
