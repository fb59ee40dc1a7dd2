/*
 * Same two steps as updateGisFilterLayersPrimary: hands the updated GIS filter selections to the
 * map view model, then calls setMapLayers.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.map.MapLayerSelectionModel

internal suspend fun updateGisFilterLayersSecondary(
    mapViewModel: MapViewModel,
    updatedGisFilterMapLayers: MutableMap<String, MapLayerSelectionModel>
) {
    mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
    mapViewModel.setMapLayers()
}
