/*
 * Re-filters the map's domain items on request, then clears the module's refresh-on-filter signal.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

class FilterAppliedRefresher(
    private val mapViewModel: MapViewModel,
    private val moduleViewModel: ModuleViewModel
) {
    suspend operator fun invoke(shouldRefresh: Boolean) {
        if (shouldRefresh) {
            mapViewModel.filterDomainItemsList()
            // Emitting false after filtering resets the signal; nothing happens when shouldRefresh
            // is false.
            moduleViewModel.uiState.value.refreshMapViewOnFilterApplied.emit(false)
        }
    }
}
