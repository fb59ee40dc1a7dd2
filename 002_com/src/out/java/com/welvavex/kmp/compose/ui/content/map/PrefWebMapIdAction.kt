package com.welvavex.kmp.compose.ui.content.map

class PrefWebMapIdAction(
    private val viewModel: MapViewModel,
) {

    suspend operator fun invoke(prefWebMapId: String) {
        // user has updated the preferred webmapid preference
        // if it's not the current map, load it
        if ((viewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.value != null) {
            val currSWMS =
                (viewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.value!!
            if (currSWMS.selectedWebMapId != prefWebMapId) {
                viewModel.setOrUpdateMapDatasource()
            }
        }
    }
}
