/*
 * Reapplies map layers when user preferences are emitted.
 */
package com.welvavex.kmp.compose.ui.content.map

import kotlinx.coroutines.flow.FlowCollector
import tables.user.User_Preference

class MapViewModelPreferenceCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<List<User_Preference>> {
    override suspend fun emit(userPreferenceList: List<User_Preference>) {
        // Skips an empty preference list, and also skips when no layers are loaded yet; the cast
        // requires a CommonMapUiState.
        if (userPreferenceList.isNotEmpty() && !(viewModel.uiState.value as CommonMapUiState).mapLayers.isNullOrEmpty()) {
            viewModel.setMapLayers()
        }
    }
}
