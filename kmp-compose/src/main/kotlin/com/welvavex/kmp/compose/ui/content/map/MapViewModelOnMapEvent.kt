/*
 * Logs each map event, then emits it on uiEventFlow.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.util.info

internal suspend fun MapViewModel.onMapEvent(
    mapEvent: MapEvent
) {
    info("onMapEvent $mapEvent")
    uiEventFlow.emit(mapEvent)
}
