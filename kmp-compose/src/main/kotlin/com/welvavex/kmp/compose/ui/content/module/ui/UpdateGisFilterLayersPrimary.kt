/*
 * Stores the updated GIS filter layer selections in the map view model, then calls setMapLayers,
 * so the layers are set after the filter changes.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.map.MapLayerSelectionModel

internal suspend fun updateGisFilterLayersPrimary(
    mapViewModel: MapViewModel,
    updatedGisFilterMapLayers: MutableMap<String, MapLayerSelectionModel>
) {
    mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
    mapViewModel.setMapLayers()
}
