package com.welvavex.kmp.compose.ui.content.map

import kotlinx.coroutines.flow.FlowCollector

// Refreshes the map data source and, for the default online source, the basemap layers
internal class MapDatasourceCollector(private val viewModel: MapViewModel) :
    FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null values are skipped without touching the map.
        if (value == null) return
        viewModel.setOrUpdateMapDatasource()
        // Layers and basemaps are rebuilt only for the default online source, after the data
        // source update.
        if ((viewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.value?.mapDataSource == MapDataSource.DEFAULT_ONLINE) {
            viewModel.mapRepository.initMapLayerSelections(value)
            viewModel.updateBasemap()
            viewModel.updateBasemapList()
        }
    }
}
