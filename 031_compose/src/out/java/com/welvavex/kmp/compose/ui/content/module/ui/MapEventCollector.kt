/*
 * Forwards each map event collected from a flow straight to the map view model, one call per
 * event, in arrival order.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.flow.FlowCollector

class MapEventCollector(
    private val mapViewModel: MapViewModel
) : FlowCollector<MapEvent> {
    override suspend fun emit(value: MapEvent) {
        mapViewModel.onMapEvent(value)
    }
}
