/*
 * Collects the map view model's selected-feature actions and forwards each one to the module view
 * model as a create event.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectSelectedFeatureActions(mapViewModel: MapViewModel, moduleViewModel: ModuleViewModel) {
    // collectLatest cancels an unfinished forward whenever a newer selection arrives.
    mapViewModel.performActionOnSelectedFeatures.collectLatest { selectedFeatures ->
        performSelectedFeaturesAction(moduleViewModel, selectedFeatures)
    }
}
