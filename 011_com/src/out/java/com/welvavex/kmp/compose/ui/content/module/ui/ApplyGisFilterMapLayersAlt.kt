package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.map.MapLayerSelectionModel

/**
 * Applies the updated GIS filter map layer selections, then refreshes the map layers.
 */
suspend fun applyGisFilterMapLayersAlt(
    mapViewModel: MapViewModel,
    updatedGisFilterMapLayers: Map<String, MapLayerSelectionModel>,
) {
    mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
    // Runs only after the selection update returns, keeping the update-then-refresh order.
    mapViewModel.setMapLayers()
}
