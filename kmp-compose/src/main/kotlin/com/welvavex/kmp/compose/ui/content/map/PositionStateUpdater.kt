/*
 * Copies each position metadata emission into the view model's UI position state.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.PositionMetaData

import kotlinx.coroutines.flow.FlowCollector

class PositionStateUpdater(
    private val viewModel: MapViewModel,
) : FlowCollector<PositionMetaData?> {
    /**
     * A null value is stored as is.
     */
    override suspend fun emit(value: PositionMetaData?) {
        // A plain assignment, so each emission replaces the previous value.
        viewModel.uiState.value.positionState.value = value
    }
}
