package com.welvavex.kmp.compose.ui.content.map

import kotlinx.coroutines.flow.FlowCollector
import tables.user.User_Preference

/**
 * Collects user preferences and triggers map layer updates.
 *
 * @param viewModel Parent ViewModel for dependency access
 */
internal class MapLayersCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<List<User_Preference>> {
    /**
     * Processes user preferences and triggers layer updates if conditions are met.
     *
     * @param value User preference list
     */
    override suspend fun emit(value: List<User_Preference>) {
        // Refreshes only when preferences and current map layers are both non-empty; null map
        // layers count as empty, so nothing happens.
        if (value.isNotEmpty() && viewModel.uiState.value.mapLayers.value
                ?.isNotEmpty() == true
        ) {
            viewModel.setMapLayers()
        }
    }
}
