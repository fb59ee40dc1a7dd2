/*
 * Refreshes the map data source for each non-null emitted String. Only when the selected web map
 * uses DEFAULT_ONLINE does it also reset layer selections and reload the basemaps.
 */
package com.welvavex.kmp.compose.ui.content.map

import kotlinx.coroutines.flow.FlowCollector

class MapDatasourceCollector(private val viewModel: MapViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value ?: return

        viewModel.setOrUpdateMapDatasource()
        val state = viewModel.uiState.value.selectedWebMapUiState.value
        if (state?.mapDataSource != MapDataSource.DEFAULT_ONLINE) return
        viewModel.mapRepository.initMapLayerSelections(value)
        viewModel.updateBasemap()
        viewModel.updateBasemapList()
    }
}
