/*
 * Prepares the map for a child domain item. A map currently bound to the map view is first moved
 * to its temporary instance, and then the child map is initialised.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.map.MapHolderInterface
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

private suspend fun loadChildDomainItemMap(
    mapViewModel: MapViewModel,
    selectedChildDomainItemId: Long?,
) {
    val mapsManager: MapHolderInterface? = mapViewModel.mapHolderInterface
    if (mapsManager != null && mapsManager.isMapSetToMapView()) {
        mapsManager.setMapToTempInstance()
    }
    // The cast throws if uiState is not a CommonMapUiState. In any mode other than
    // VIEW_ASSETS_MODE nothing is initialised.
    if ((mapViewModel.uiState.value as CommonMapUiState).mapMode.value == MapMode.VIEW_ASSETS_MODE) {
        mapViewModel.initChildDomainItemMap(selectedChildDomainItemId)
    }
}
