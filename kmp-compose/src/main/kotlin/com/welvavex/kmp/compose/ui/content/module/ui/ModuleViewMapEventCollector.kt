/*
 * Passes every map event emitted by a flow on to the map view model's onMapEvent, one call per
 * event.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.flow.FlowCollector
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.map.MapMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ModuleViewMapEventCollector<T>(
    private val mapViewModel: MapViewModel,
) : FlowCollector<MapEvent> {

    override suspend fun emit(value: MapEvent) {
        // The next event is not passed on until this call returns.
        mapViewModel.onMapEvent(value)
    }
}
