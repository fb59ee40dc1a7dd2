/*
 * Switches the map view model into the domain item map mode.
 */
package com.welvavex.kmp.compose.ui

import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

private suspend fun setDomainItemMapMode(mapViewModel: MapViewModel) {
    mapViewModel.updateMapMode(MapMode.DOMAIN_ITEM_MAP_MODE)
}
