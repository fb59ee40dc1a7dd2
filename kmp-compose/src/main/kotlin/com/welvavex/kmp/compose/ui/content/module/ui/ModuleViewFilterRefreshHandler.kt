package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

/**
 * When a refresh is requested, re-filters the map's domain items and then resets
 * the refresh flag in the module view state.
 */
internal class ModuleViewFilterRefreshHandler(
    private val mapViewModel: MapViewModel,
    private val moduleViewModel: ModuleViewModel
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(shouldRefresh: Boolean) {
        if (shouldRefresh) {
            mapViewModel.filterDomainItemsList()
            // The flag is cleared only after filtering; a false value does nothing.
            moduleViewModel.uiState.value.refreshMapViewOnFilterApplied.emit(false)
        }
    }
}
