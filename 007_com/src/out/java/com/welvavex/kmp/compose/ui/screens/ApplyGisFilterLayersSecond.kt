/*
 * Passes the updated GIS filter layer selections to the map view model, then asks it to set its
 * map layers.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.map.MapLayerSelectionModel

suspend fun applyGisFilterLayersSecond(
    mapViewModel: MapViewModel,
    updatedGisFilterMapLayers: Map<String, MapLayerSelectionModel>
) {
    mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
    mapViewModel.setMapLayers()
}
