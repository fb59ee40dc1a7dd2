/*
 * Wraps a single suspending call that asks the map view model to filter its domain item list.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

internal class FilterDomainItemsEffect(
    private val mapViewModel: MapViewModel
) {
    suspend fun run() {
        mapViewModel.filterDomainItemsList()
    }
}
