/*
 * Stores the new GIS filter layer selections in the view model, then calls setMapLayers so that it
 * runs after the update.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.map.MapLayerSelectionModel

private suspend fun updateGisFilterLayers(mapViewModel: MapViewModel, updatedGisFilterMapLayers: Map<String, MapLayerSelectionModel>) {
    mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
    mapViewModel.setMapLayers()
}
