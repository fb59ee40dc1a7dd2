/*
 * Refreshes the map layers whenever user preferences are emitted, but skips empty lists and any
 * emission that arrives before the layers have loaded.
 */
package com.welvavex.kmp.compose.ui.content.map

import kotlinx.coroutines.flow.FlowCollector
import tables.user.User_Preference

class MapLayersCollector(private val viewModel: MapViewModel) : FlowCollector<List<User_Preference>> {
    override suspend fun emit(value: List<User_Preference>) {
        if (value.isNotEmpty() && viewModel.mapLayersLoaded.value) {
            viewModel.setMapLayers()
        }
    }
}
