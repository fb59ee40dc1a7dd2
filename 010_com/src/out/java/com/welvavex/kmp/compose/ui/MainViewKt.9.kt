package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.esrieditorapi.Geometry
import com.welvavex.kmp.compose.matchesRoute
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.compose.ui.screens.GISFeatureCreateScreen
import com.welvavex.kmp.compose.ui.screens.SyncSummaryScreen
import com.welvavex.presenter.map.FeatureLayerInfo
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

private fun onSyncSummaryNavigate(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    route: String
) {
    // The auto-sync check runs for every route before dispatch, including ones handed to
    // defaultOnNavigate.
    checkAutoSyncOnNavigate(route)
    when {
        // This is an exact string match, so only the literal template route is pushed onto this
        // navigator; any other route goes to defaultOnNavigate.
        route == "/module_detail/{isSingleApp}" -> navigator.navigate(route)
        else -> defaultOnNavigate(route)
    }
}
@Composable
private fun SyncSummaryRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    backStackEntry: BackStackEntry
) {
    // Keyed on the inputs so the callback keeps its identity across recompositions.
    val onNavigate: (String) -> Unit = remember(checkAutoSyncOnNavigate, navigator, defaultOnNavigate) {
        { onSyncSummaryNavigate(checkAutoSyncOnNavigate, navigator, defaultOnNavigate, it) }
    }
    SyncSummaryScreen.Content(onNavigate = onNavigate)
}

private fun onGisFeatureNavigate(
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    route: String
) {
    when {
        matchesRoute("/module_detail/{isSingleApp}", route) -> navigator.navigate(route)
        // Replace the current feature screen instead of stacking another one
        matchesRouteWithBase("/gis-feature-screen", route) -> {
            // Popping must come first; otherwise the new screen would be pushed on top of the
            // current one.
            navigator.popBackStack()
            navigator.navigate(route)
        }
        else -> defaultOnNavigate(route)
    }
}
@Composable
private fun GisFeatureCreateRoute(
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    onNavigateForResult: (String, Any?) -> Unit,
    backStackEntry: BackStackEntry
) {
    // A missing query key or query string becomes "", and when a key repeats only its first value
    // is used.
    val selectedLayer = backStackEntry.queryString?.map?.get("selectedLayer")?.firstOrNull() ?: ""
    val selectedAssetType = backStackEntry.queryString?.map?.get("selectedAssetType")?.firstOrNull() ?: ""
    val selectedTemplate = backStackEntry.queryString?.map?.get("selectedTemplate")?.firstOrNull() ?: ""
    val selectedLayerName = backStackEntry.queryString?.map?.get("selectedLayerName")?.firstOrNull() ?: ""
    // Left nullable so that a missing value falls back to index 0 below.
    val geometryType = backStackEntry.queryString?.map?.get("geometryType")?.firstOrNull()
    // geometryType holds the index of the Geometry.Type entry; missing means the first entry
    val assetEditParams: () -> ParametersHolder = remember(selectedLayer, selectedLayerName, selectedAssetType, selectedTemplate, geometryType) {
        {
            parametersOf(
                FeatureLayerInfo(
                    id = selectedLayer,
                    layerName = selectedLayerName,
                    selectedAssetType = selectedAssetType,
                    selectedAssetTemplate = selectedTemplate,
                    geometryType = Geometry.Type.entries[geometryType?.toInt() ?: 0]
                ),
                null
            )
        }
    }
    val viewModel: GISFeatureCreateViewModel = koinViewModel(parameters = assetEditParams)
    val onNavigate: (String) -> Unit = remember(navigator, defaultOnNavigate) { { onGisFeatureNavigate(navigator, defaultOnNavigate, it) } }
    GISFeatureCreateScreen.Content(viewModel, onNavigate, defaultOnBack, onNavigateForResult)
}
