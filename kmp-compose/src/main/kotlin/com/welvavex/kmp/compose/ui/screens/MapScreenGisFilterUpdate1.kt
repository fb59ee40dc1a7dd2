/*
 * Hands the updated GIS filter layer selections, keyed by string, to the map view model, then
 * calls setMapLayers, suspending on each in turn.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.map.MapLayerSelectionModel

private class MapScreenGisFilterUpdate1(
    val mapViewModel: MapViewModel,
    val updatedGisFilterMapLayers: Map<String, MapLayerSelectionModel>
) {
    suspend operator fun invoke() {
        mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
        mapViewModel.setMapLayers()
    }
}
