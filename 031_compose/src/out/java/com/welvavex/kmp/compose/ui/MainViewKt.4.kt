/*
 * Holds two composable route bodies for the app's navigation graph. The sync summary body wraps a
 * navigation callback that carries three captured values. The feature edit body reads query
 * parameters from its back stack entry and rebuilds a FeatureLayerInfo from them. It then asks
 * Koin for a GISFeatureEditViewModel built with those values and hands that view model to the edit
 * screen.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.ui.screens.GISFeatureEditScreen
import com.welvavex.kmp.compose.ui.screens.GISFeatureEditViewModel
import com.welvavex.kmp.compose.ui.screens.SyncSummaryScreen
import com.welvavex.presenter.map.FeatureLayerInfo
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Sync summary route: shows the summary screen with a remembered navigation callback.
@Composable
private fun MainView_lambda_0_5_0_0_0_0_11_0_39(checkAutoSyncOnNavigate: (String) -> Unit, navigator: Navigator, defaultOnNavigate: (String) -> Unit, entry: BackStackEntry) {
    // The callback is remembered with these three values as keys, so the screen keeps the same
    // lambda until one of them changes.
    SyncSummaryScreen.Content(onNavigate = remember(checkAutoSyncOnNavigate, navigator, defaultOnNavigate) { { route: String -> MainView_lambda_0_5_0_0_0_0_11_0_39_0_0(checkAutoSyncOnNavigate, navigator, defaultOnNavigate, route) } })
}

// Feature edit route: reads the feature from the query string and shows the edit screen.
@Composable
private fun MainView_lambda_0_5_0_0_0_0_11_0_40(navigator: Navigator, onNavigateForResult: (String, Any?) -> Unit, backStackEntry: BackStackEntry) {
    // Missing query values become empty strings, so the view model never receives null for these
    // four fields.
    val featureId = backStackEntry.query<String>("featureId") ?: ""
    val selectedLayerName = backStackEntry.query<String>("selectedLayerName") ?: ""
    val selectedAssetType = backStackEntry.query<String>("selectedAssetType") ?: ""
    val selectedTemplate = backStackEntry.query<String>("selectedTemplate") ?: ""
    // This stays nullable: null selects ordinal 0, and "2" selects Geometry.Type.entries[2];
    // non-numeric text makes toInt throw.
    val geometryTypeOrdinalString = backStackEntry.query<String>("geometryType")

    // Rebuild the FeatureLayerInfo from the query values; geometryType is the ordinal of Geometry.Type
    val viewModel = koinViewModel<GISFeatureEditViewModel> {
        // The parameters go in a fixed order: the feature id, the layer info with an empty
        // layerId, then null.
        parametersOf(
            featureId,
            FeatureLayerInfo(
                layerId = "",
                name = selectedLayerName,
                type = selectedAssetType,
                assetTemplate = selectedTemplate,
                geometryType =
                    Geometry.Type.entries[
                        geometryTypeOrdinalString?.toInt() ?: 0
                    ],
            ),
            null,
        )
    }

    GISFeatureEditScreen.Content(
        viewModel = viewModel,
        navigator = navigator,
        onNavigateForResult = onNavigateForResult,
    )
}
