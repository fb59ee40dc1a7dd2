/*
 * Builds the GIS feature creation screen from a back-stack entry. It reads the layer, asset type,
 * template, layer name and geometry type from the query string and packs them into a
 * FeatureLayerInfo. That info is handed to a Koin-provided GISFeatureCreateViewModel, which drives
 * GISFeatureCreateScreen. The screen's navigation requests are routed by pattern, while back and
 * for-result navigation are passed through unchanged.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.matchesRoute
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.compose.ui.screens.GISFeatureCreateScreen
import com.welvavex.presenter.map.FeatureLayerInfo
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

/**
 * Route configuration for the GISFeatureCreate screen.
 */
class MainViewFeatureCreateRoute(
    private val navigator: Navigator,
    private val defaultOnNavigate: (String) -> Unit,
    private val defaultOnBack: () -> Unit,
    private val onNavigateForResult: suspend (String) -> Any?
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // A missing query value becomes an empty string, so FeatureLayerInfo receives non-null
        // text for these four fields.
        val selectedLayer = backStackEntry.query<String>("selectedLayer") ?: ""
        val selectedAssetType = backStackEntry.query<String>("selectedAssetType") ?: ""
        val selectedTemplate = backStackEntry.query<String>("selectedTemplate") ?: ""
        val selectedLayerName = backStackEntry.query<String>("selectedLayerName") ?: ""
        // Kept nullable because it is an ordinal into Geometry.Type.entries. If it is absent,
        // index 0 is used; "2" would select the third entry.
        val geometryTypeString = backStackEntry.query<String>("geometryType")
        // The parameters lambda supplies FeatureLayerInfo plus a null second argument to the view
        // model's Koin definition.
        val viewModel = koinViewModel(
            vmClass = GISFeatureCreateViewModel::class,
            parameters = {
                parametersOf(
                    FeatureLayerInfo(
                        selectedLayer,
                        selectedLayerName,
                        selectedAssetType,
                        selectedTemplate,
                        Geometry.Type.entries[
                            (
                                geometryTypeString
                                    ?.toInt() ?: 0
                            )
                        ]
                    ),
                    null
                )
            }
        )

        GISFeatureCreateScreen.Content(
            viewModel = viewModel,
            onNavigateToRoute = { route ->
                when {
                    // Module detail routes are pushed on top, so this create screen stays on the
                    // back stack.
                    route.matchesRoute("/module_detail/{isSingleApp}") -> {
                        // Navigate directly to module detail
                        navigator.navigate(route)
                    }
                    // Checked only after the module detail pattern, so a route matching both
                    // patterns takes the earlier branch.
                    route.matchesRouteWithBase("/gis-feature-screen") -> {
                        // Navigate to GIS Feature screen - pop current then navigate
                        navigator.popBackStack()
                        // Popping first replaces this create screen, so going back from the
                        // feature screen skips it.
                        navigator.navigate(route)
                    }
                    else -> {
                        // Delegate to default navigation for all other routes
                        defaultOnNavigate(route)
                    }
                }
            },
            onBack = defaultOnBack,
            onNavigateForResult = onNavigateForResult
        )
    }
}
