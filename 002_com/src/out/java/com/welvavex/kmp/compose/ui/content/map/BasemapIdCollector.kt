package com.welvavex.kmp.compose.ui.content.map

import kotlinx.coroutines.flow.FlowCollector

class BasemapIdCollector(
    private val viewModel: MapViewModel,
): FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        // A null id skips everything, including the data source update.
        if (value == null) return
        // user has updated the preferred basemap
        // if the current map uses the default online data source
        // change the basemap if it has been changed
        viewModel.setOrUpdateMapDatasource()
        // This is read after the data source call, so the check sees whatever state that call
        // left. The basemap changes only for the default online source.
        val currSWMS =
            (viewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.value
        if (currSWMS?.mapDataSource == MapDataSource.DEFAULT_ONLINE) {
            viewModel.mapRepository.initMapLayerSelections(value)
            viewModel.updateBasemap()
            viewModel.updateBasemapList()
        }
    }
}
