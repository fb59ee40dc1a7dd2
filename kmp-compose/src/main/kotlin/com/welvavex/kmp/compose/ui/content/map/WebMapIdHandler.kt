package com.welvavex.kmp.compose.ui.content.map

/**
 * Handles web map ID changes and triggers datasource updates.
 *
 * @param viewModel Parent ViewModel for dependency access
 */
internal class WebMapIdHandler(private val viewModel: MapViewModel) {
    /**
     * Updates map datasource when web map ID changes.
     *
     * @param prefWebMapId New web map preference ID
     */
    suspend fun handle(prefWebMapId: String) {

        val selectedWebMapId =
            viewModel.uiState.value.selectedWebMapUiState.value
        // With no selected web map yet, a preference change is ignored; otherwise the datasource
        // reloads only when the ID differs.
        if (selectedWebMapId != null) {
            if (selectedWebMapId.selectedWebMapId != prefWebMapId) {
                viewModel.setOrUpdateMapDatasource()
            }
        }
    }
}
