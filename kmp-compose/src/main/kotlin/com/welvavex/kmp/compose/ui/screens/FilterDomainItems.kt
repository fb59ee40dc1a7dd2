/*
 * Suspending wrapper that has the map view model filter its domain items.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun filterDomainItems(mapViewModel: MapViewModel) {
    mapViewModel.filterDomainItemsList()
}
