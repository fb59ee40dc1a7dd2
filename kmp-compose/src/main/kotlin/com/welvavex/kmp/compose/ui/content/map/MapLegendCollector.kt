package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.core.DataResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Processes map legend results and updates legend state.
 *
 * @param viewModel Parent ViewModel for dependency access
 */
internal class MapLegendCollector(
    private val viewModel: MapViewModel
) : FlowCollector<List<DataResult<LayerLegend>>> {
    /**
     * Filters successful results and emits valid legend data to UI state.
     *
     * @param value List of data results containing layer legends
     */
    override suspend fun emit(value: List<DataResult<LayerLegend>>) {
        viewModel._uiState.value.mapLegend.emit(
            value.filter { it.ok }.mapNotNull { it.data }
        )
    }
}
