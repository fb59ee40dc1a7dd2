/*
 * Redraws child domain item graphics only in domain item map mode when the child item list is
 * neither null nor empty.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun updateChildDomainItemGraphicsIfDomainMode(mapViewModel: MapViewModel) {
    if (!mapViewModel.uiState.value.childDomainItems.value.isNullOrEmpty() &&
        (mapViewModel.uiState.value).mapMode.value ==
        MapMode.DOMAIN_ITEM_MAP_MODE
    ) {
        mapViewModel.updateChildDomainItemGraphics()
    }
}
