/*
 * Redraws the child domain item graphics only when the current ui state allows it.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal class UpdateChildGraphicsEffect(
    private val mapViewModel: MapViewModel
) {
    suspend fun run() {
        // A null child list fails the == true check just as an empty list does, and any map mode
        // other than domain item mode skips the update.
        if(mapViewModel.uiState.value.childDomainItems.value?.isNotEmpty() == true
            && mapViewModel.uiState.value.mapMode.value == MapMode.DOMAIN_ITEM_MAP_MODE) {
            mapViewModel.updateChildDomainItemGraphics()
        }
    }
}
