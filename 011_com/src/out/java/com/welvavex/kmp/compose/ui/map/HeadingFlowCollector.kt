package com.welvavex.kmp.compose.ui.map

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each heading to the map UI state and to the compass heading flow.
 */
internal class HeadingFlowCollector(
    private val viewModel: DesktopMapViewModel
) : FlowCollector<Double> {
    /**
     * The compass flow gets each heading only after the UI state emit returns.
     */
    override suspend fun emit(value: Double) {
        viewModel.platformMapUiState.headingFlow.emit(value)
        // Also emit to compass flow
        viewModel._compassHeadingFlow.emit(value)
    }
}
