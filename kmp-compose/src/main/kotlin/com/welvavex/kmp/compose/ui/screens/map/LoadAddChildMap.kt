/*
 * Loads a parent's child items into the map view model, then sets add-child map mode.
 */
package com.welvavex.kmp.compose.ui.screens.map

import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun loadAddChildMap(
    parentDomainItemId: Long?,
    mapViewModel: MapViewModel,
    attributeId: String?,
) {
    // With a null parent neither call runs, so the map mode stays unchanged.
    if (parentDomainItemId != null) {
        mapViewModel.loadChildDomainItems(
            parentDomainItemId,
            attributeId ?: "",
            null,
        )
        mapViewModel.updateMapMode(MapMode.ADD_CHILD_MAP_MODE)
    }
}
