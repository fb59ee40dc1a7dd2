/*
 * Same two-step update as the non-sheet variant: the filter layer selections are replaced before
 * the map layers are set.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.map.MapLayerSelectionModel

private suspend fun updateGisFilterLayersFromSheet(
    mapViewModel: MapViewModel,
    updatedGisFilterMapLayers: Map<String, MapLayerSelectionModel>
) {
    mapViewModel.updateGISFilterMapLayers(
        updatedGisFilterMapLayers
    )
    // Must follow the update so it sees the new selections.
    mapViewModel.setMapLayers()
}
