/*
 * Splits a layer selection into feature layers, which go to the repository, and graphic layers,
 * whose visibility and searchability are merged into the map layers held in UI state.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.CoroutineScope

private suspend fun MapViewModel.saveLayerPreferences(layerList: Collection<MapLayerSelectionModel>, scope: CoroutineScope) {
    // Only feature layers are persisted; graphic layers are updated in the UI state below.
    val featureMapLayers = layerList.filterNot { it.isGraphicLayer() }
    if (featureMapLayers.isNotEmpty()) {
        mapRepository.saveLayerPreferences(scope, featureMapLayers)
    }

    val graphicsOverlays = layerList.filter { it.isGraphicLayer() }

    // A null layer map becomes an empty map. Graphic layers missing from the selection keep their
    // current flags, and feature layers pass through unchanged.
    val updatedLayerList = uiState.value.mapLayers.value
        ?.mapValues { (_, mapLayer) ->
            if (mapLayer.isGraphicLayer()) {
                val updatedGraphicOverlay = graphicsOverlays.firstOrNull { it.layerId == mapLayer.layerId }
                mapLayer.copy(
                    isVisible = updatedGraphicOverlay?.isVisible ?: mapLayer.isVisible,
                    isSearchable = updatedGraphicOverlay?.isSearchable ?: mapLayer.isSearchable
                )
            } else {
                mapLayer
            }
        } ?: mutableMapOf()

    uiState.value.mapLayers.value = updatedLayerList
    // setMapLayers runs only for a graphics-only selection; a selection with any feature layer
    // skips it here.
    if (graphicsOverlays.isNotEmpty() && featureMapLayers.isEmpty()) {
        setMapLayers()
    }
}
