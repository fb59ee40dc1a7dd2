/*
 * Picks the identify-features helper from the map view model when the map tab is selected, and
 * from the module view model otherwise, then reads its query results as a map. Snackbar prompts
 * all go through the scaffold's shared snackbar host state. showPrompt launches coroutines that
 * dismiss the current snackbar and, when asked, show a new indefinite one. Prompt renders that
 * host at the top center and, when the snackbar is dismissed, reports ShowPrompt(false) to the
 * module view model before clearing it.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.login.localLoginViewTestTag
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Excerpt of the module view's top-level helpers: identify-results lookup,
// the snackbar prompt launcher, and the composable validation prompt.

private fun getAssetQueryResult(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    isBottomBarMapTabSelected: Boolean
): Map<String, List<FeatureItem>> {
    val identifyFeaturesHelper =
        getIdentifyFeaturesHelper(moduleViewModel, mapViewModel, isBottomBarMapTabSelected)
    // A null result set becomes an empty map, so callers can iterate without null checks.
    return (identifyFeaturesHelper.identifyQueryResults ?: emptyMap())
}

internal fun getIdentifyFeaturesHelper(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    isBottomBarMapTabSelected: Boolean
): IdentifyFeaturesHelper {
    return if (isBottomBarMapTabSelected) mapViewModel.identifyFeaturesHelper else moduleViewModel.identifyFeaturesHelper
}

private fun showPrompt(
    show: Boolean,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    message: String
) {
    if (show) {
        scope.launch {
            // Dismissing first matters because showSnackbar waits while another snackbar is
            // showing, so an old indefinite prompt would otherwise block the new one forever.
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            scaffoldState.snackbarHostState.showSnackbar(message, null, SnackbarDuration.Indefinite)
        }
    } else {
        scope.launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }
}

@Composable
private fun BoxScope.Prompt(
    scaffoldState: ScaffoldState, moduleViewModel: ModuleViewModel, uiState: ModuleViewState
) {
    CustomSnackbar(
        alertType = uiState.snackBarType,
        snackbarHostState = scaffoldState.snackbarHostState,
        modifier = Modifier.align(Alignment.TopCenter)
            .kmpTestTag(localLoginViewTestTag.current.validationPrompt)
    ) {
        // The module view model learns through this event that the prompt was closed, and the
        // visible snackbar is then removed directly.
        moduleViewModel.raiseEvent(ModuleViewEvents.ShowPrompt(false))
        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
    }
}
