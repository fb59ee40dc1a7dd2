/*
 * Routes (map mode, payload) pairs from a flow to the map view model. In feature selection mode, a
 * Long payload is shown on the map. Otherwise, a FeatureItem payload resets the last saved point
 * and starts the GIS feature map.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PairEventCollector(
    private val scope: CoroutineScope,
    private val mapViewModel: MapViewModel
) : FlowCollector<Pair<MapMode, Any?>> {

    override suspend fun emit(value: Pair<MapMode, Any?>) {
        // The work is launched in the given scope, so emit returns before the view model calls
        // run.
        scope.launch {
            if (value.first == MapMode.FEATURE_SELECTION_MODE) {
                // A payload of the wrong type becomes null and is ignored.
                val domainItemId = value.second as? Long
                domainItemId?.let {
                    mapViewModel.onMapEvent(MapEvent.ViewDomainItemOnMapEvent(it, true))
                }
            } else {
                val geoFenceItem = value.second as? FeatureItem
                geoFenceItem?.let {
                    mapViewModel.resetLastSavedPoint()
                    mapViewModel.initGisFeatureMap(geoFenceItem)
                }
            }
        }
    }
}
