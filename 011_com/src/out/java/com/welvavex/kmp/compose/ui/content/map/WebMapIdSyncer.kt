/*
 * Reloads the map datasource when the preferred web map id differs from the one currently selected
 * in the UI state.
 */
package com.welvavex.kmp.compose.ui.content.map

class WebMapIdSyncer(private val viewModel: MapViewModel) {
    suspend fun sync(prefWebMapId: String) {
        val currentId = (viewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.value?.selectedWebMapId ?: ""
        if (currentId != prefWebMapId) {
            viewModel.setOrUpdateMapDatasource()
        }
    }
}
