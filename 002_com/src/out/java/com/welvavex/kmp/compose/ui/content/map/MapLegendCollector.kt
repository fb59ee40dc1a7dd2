/*
 * Publishes the layer legends that loaded successfully into the UI state's legend flow.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.core.DataResult
import kotlinx.coroutines.flow.FlowCollector

class MapLegendCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<List<DataResult<LayerLegend>>> {

    override suspend fun emit(value: List<DataResult<LayerLegend>>) {
        // Failed results and ok results with null data are dropped, so three results with one
        // failure emit two legends.
        val langs = value.mapNotNull { if(it.ok) it.data else null }
        val commonMapUiState = viewModel._uiState.value as CommonMapUiState
        commonMapUiState.mapLegend.emit(langs)
    }
}
