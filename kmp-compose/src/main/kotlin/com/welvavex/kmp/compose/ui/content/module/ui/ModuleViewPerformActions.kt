/*
 * Collects the map view model's stream of actions on selected features and hands each action to
 * the module view model.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

import kotlinx.coroutines.flow.collectLatest

internal suspend fun performActionOnSelectedFeatures(
    mapViewModel: MapViewModel,
    moduleViewModel: ModuleViewModel,
) =
    mapViewModel.performActionOnSelectedFeatures.collectLatest { action ->
        moduleViewModel.performActionOnSelectedFeatures(action)
    }
