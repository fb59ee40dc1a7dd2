/*
 * Sends navigation requests from the synchronisation summary and GIS feature edit screens either
 * straight to the navigator or on to a default handler. GisFeatureEditRoute turns the back stack
 * entry's query parameters into a feature id and a FeatureLayerInfo, and passes them to Koin to
 * build the edit view model.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.matchesRoute
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.screens.GISFeatureEditScreen
import com.welvavex.kmp.compose.ui.screens.GISFeatureEditViewModel
import com.welvavex.kmp.compose.ui.screens.SyncSummaryScreen
import com.welvavex.presenter.map.FeatureLayerInfo
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import org.koin.core.parameter.parametersOf

// This file holds part of the top-level MainView declarations: the navigation
// handlers and the synchronisation summary and GIS feature edit routes.

private fun handleNavigate(checkAutoSyncOnNavigate: (String) -> Unit, navigator: Navigator, defaultOnNavigate: (String) -> Unit, it: String) {
    // The auto-sync check runs first, for every target, including those later handed to the
    // default handler.
    checkAutoSyncOnNavigate(it)
    // This is a plain string comparison, so only the literal pattern text matches, unlike the
    // matchesRoute check in handleGisRoute.
    if (it == "/module_detail/{isSingleApp}") {
        navigator.navigate(it)
    } else {
        defaultOnNavigate(it)
    }
}

@Composable
private fun SyncSummaryRoute(checkAutoSyncOnNavigate: (String) -> Unit, navigator: Navigator, defaultOnNavigate: (String) -> Unit, it: BackStackEntry) {
    SyncSummaryScreen.Content(
        onNavigate = { handleNavigate(checkAutoSyncOnNavigate, navigator, defaultOnNavigate, it) }
    )
}

@Composable
private fun GisFeatureEditRoute(navigator: Navigator, onNavigateForResult: (String, (Any?) -> Unit) -> Unit, backStackEntry: BackStackEntry) {
    val queryParams = backStackEntry.queryString
    val map = queryParams?.map
    // Each missing parameter becomes an empty string, except geometryType, which stays null.
    val featureId: String = map?.get("featureId")?.firstOrNull() ?: ""
    val sLayerName: String = map?.get("selectedLayerName")?.firstOrNull() ?: ""
    val sAtype: String = map?.get("selectedAssetType")?.firstOrNull() ?: ""
    val sTemplate: String = map?.get("selectedTemplate")?.firstOrNull() ?: ""
    val sGeometryType: String? = map?.get("geometryType")?.firstOrNull()

    // The parameter order, id then layer info then null, must match what the view model expects;
    // geometryType is read as an index into Geometry.Type.entries, so "2" picks the third entry
    // and a missing value picks index 0.
    val viewModel = koinViewModel<GISFeatureEditViewModel>(
        parameters = {
            parametersOf(
                featureId,
                FeatureLayerInfo(
                    layerId = "",
                    layerName = sLayerName,
                    assetType = sAtype,
                    template = sTemplate,
                    geometryType = Geometry.Type.entries[sGeometryType?.toInt() ?: 0]
                ),
                null
            )
        }
    )
    GISFeatureEditScreen.Content(
        viewModel,
        navigator,
        onNavigateForResult
    )
}

// Replaces the current GIS feature screen instead of stacking another one on top.
private fun handleGisRoute(navigator: Navigator, defaultOnNavigate: (String) -> Unit, it: String) {
    when {
        // This is tested before the GIS base route, so module detail always goes straight to the
        // navigator.
        matchesRoute("/module_detail/{isSingleApp}", it) -> {
            navigator.navigate(it)
        }
        matchesRouteWithBase("/gis-feature-screen", it) -> {
            // The pop must come first; popping after navigate would remove the screen just opened.
            navigator.popBackStack()
            navigator.navigate(it)
        }
        else -> defaultOnNavigate(
            it
        )
    }
}
