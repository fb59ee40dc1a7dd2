package com.welvavex.kmp.compose.ui.map

import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper class for collecting pan to location mode changes.
 */
internal class PanToLocationModeCollector(private val viewModel: DesktopMapViewModel) : FlowCollector<PanToLocationMode> {
    override suspend fun emit(value: PanToLocationMode) {
        // Assigning replaces the current mode rather than queueing it, so only the latest mode is
        // kept.
        viewModel.platformMapUiState.panToLocationMode.value = value
    }
}
