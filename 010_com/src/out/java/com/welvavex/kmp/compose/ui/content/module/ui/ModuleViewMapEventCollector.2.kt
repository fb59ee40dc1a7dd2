/*
 * Forwards map-mode and payload pairs from a flow to the map view model, launching one coroutine
 * per value on the given scope. Feature-selection mode shows a Long item id on the map; any other
 * mode takes a FeatureItem, resets the last saved point, then initialises the GIS feature map.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class ModuleViewMapEventCollector(
    private val scope: CoroutineScope,
    private val mapViewModel: MapViewModel
) : FlowCollector<Pair<MapMode, Any?>> {
    override suspend fun emit(value: Pair<MapMode, Any?>) {
        // emit returns once the coroutine is launched, so flow collection does not wait for the
        // map calls.
        scope.launch {
            if (value.first == MapMode.FEATURE_SELECTION_MODE) {
                // A null or wrongly typed payload casts to null and the value is dropped, e.g.
                // (FEATURE_SELECTION_MODE, "42") does nothing.
                val itemId = value.second as? Long
                itemId?.let {
                    mapViewModel.onMapEvent(MapEvent.ViewDomainItemOnMapEvent(it, true))
                }
            } else {
                val featureItem = value.second as? FeatureItem
                featureItem?.let {
                    mapViewModel.resetLastSavedPoint()
                    mapViewModel.initGisFeatureMap(featureItem)
                }
            }
        }
    }
}
