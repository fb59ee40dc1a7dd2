/*
 * Passes the updated GIS filter layer selections, keyed by string, to the map view model, then
 * calls setMapLayers once that update returns.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.map.MapLayerSelectionModel

suspend fun applyGisFilterMapLayers(
    mapViewModel: MapViewModel,
    updatedGisFilterMapLayers: Map<String, MapLayerSelectionModel>
) {
    mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
    mapViewModel.setMapLayers()
}
