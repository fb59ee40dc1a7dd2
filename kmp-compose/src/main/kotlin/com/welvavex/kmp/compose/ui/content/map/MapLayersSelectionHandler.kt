package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.GlobalState
import com.welvavex.presenter.map.MapLayerSelectionModel

/**
 * Handles map layer selection changes.
 *
 * @param viewModel Parent ViewModel for dependency access
 */
internal class MapLayersSelectionHandler(
    private val viewModel: MapViewModel,
) {
    /**
     * Updates GIS filter map layers and filtered domain items.
     *
     * @param state Currently selected map layers
     */
    suspend fun handle(state: Map<String, MapLayerSelectionModel>?) {
        // A null selection does nothing, not even refiltering.
        state?.let {

            val gisFilterMapLayers =
                viewModel.uiState.value.gisFilterMapLayers.value
            // GIS filter layers are seeded only while still null under asset classification; later
            // selections only refilter.
            if (gisFilterMapLayers == null && GlobalState.isAssetClassification()) {
                viewModel.updateGISFilterMapLayers(state)
            }
            viewModel.filterDomainItemsList()
        }
    }
}
