/*
 * Relays each heading value to the map UI state's heading flow first, then to the compass heading
 * flow.
 */
package com.welvavex.kmp.compose.ui.map

import kotlinx.coroutines.flow.FlowCollector

internal class HeadingCollector(private val viewModel: DesktopMapViewModel) : FlowCollector<Double> {
    override suspend fun emit(value: Double) {
        viewModel.platformMapUiState.headingFlow.emit(value)
        viewModel._compassHeadingFlow.emit(value)
    }
}
