package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.PositionMetaData
import kotlinx.coroutines.flow.FlowCollector

// FlowCollector<PositionMetaData> that stores each position in the UI state's positionState.
internal class PositionStateCollector(
    private val viewModel: MapViewModel
) : FlowCollector<PositionMetaData?> {
    /**
     * Throws ClassCastException unless the state is CommonMapUiState; a null position is stored
     * too.
     */
    override suspend fun emit(value: PositionMetaData?) {
        (viewModel.uiState.value as CommonMapUiState).positionState.value = value
    }
}
