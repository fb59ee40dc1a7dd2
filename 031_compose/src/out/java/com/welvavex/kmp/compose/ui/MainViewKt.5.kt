/*
 * Connects two navigation destinations to their screens. The feature-create binding reads layer,
 * asset type, template and geometry values from the route query, then passes them to a view model
 * obtained from Koin. Both bindings wrap navigation in remembered lambdas that forward to shared
 * navigate helpers. The project-list binding also logs a screen view.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.compose.ui.screens.GISFeatureCreateScreen
import com.welvavex.kmp.compose.ui.screens.ProjectListScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import com.welvavex.presenter.map.FeatureLayerInfo
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

@Composable
private fun GISFeatureCreateScreenBinding(
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    onNavigateForResult: (String, String) -> Unit,
    backStackEntry: BackStackEntry
) {
    // A missing query value becomes an empty string, so FeatureLayerInfo always receives non-null
    // strings. geometryType stays nullable so it can fall back to index 0 below.
    val selectedLayer = backStackEntry.query<String>("selectedLayer") ?: ""
    val selectedAssetType = backStackEntry.query<String>("selectedAssetType") ?: ""
    val selectedTemplate = backStackEntry.query<String>("selectedTemplate") ?: ""
    val selectedLayerName = backStackEntry.query<String>("selectedLayerName") ?: ""
    val geometryType = backStackEntry.query<String>("geometryType")
    // The view model is built with two parameters: FeatureLayerInfo and null. For example,
    // geometryType "2" selects Geometry.Type.entries[2]. The value must parse as an Int within the
    // range of the entries.
    val viewModel = koinViewModel<GISFeatureCreateViewModel>(parameters = { parametersOf(
        FeatureLayerInfo(
            selectedLayer,
            selectedLayerName,
            selectedAssetType,
            selectedTemplate,
            // geometryType is the ordinal of the geometry type, defaulting to the first entry
            Geometry.Type.entries[geometryType?.toInt() ?: 0]
        ),
        null
    ) })
    // Keying remember on navigator and defaultOnNavigate keeps the same lambda across
    // recompositions and rebuilds it only when either of them changes.
    val onNavigate: (String) -> Unit = remember(navigator, defaultOnNavigate) {
        { route: String -> mainViewLambda41Navigate(navigator, defaultOnNavigate, route) }
    }
    GISFeatureCreateScreen.Content(
        viewModel = viewModel,
        onNavigate = onNavigate,
        onNavigateBack = defaultOnBack,
        onNavigateForResult = onNavigateForResult
    )
}

@Composable
private fun ProjectListScreenBinding(
    analytics: AnalyticsInterface,
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnNavigatePopUpTo: (String) -> Unit,
    it: BackStackEntry
) {
    // LaunchedEffect(Unit) runs when the binding enters composition, not on recomposition, so one
    // screen view is logged each time the list is shown.
    LaunchedEffect(Unit) { analytics.screenView(ScreenName.Project_List, emptyMap()) }
    // The lambda is rebuilt only when one of the three callbacks it forwards to changes.
    val onNavigate: (String) -> Unit = remember(checkAutoSyncOnNavigate, defaultOnNavigate, defaultOnNavigatePopUpTo) {
        { route: String ->
            mainViewLambda42Navigate(checkAutoSyncOnNavigate, defaultOnNavigate, defaultOnNavigatePopUpTo, route)
        }
    }
    ProjectListScreen.Content(
        onNavigateBack = defaultOnBack,
        onNavigate = onNavigate
    )
}
