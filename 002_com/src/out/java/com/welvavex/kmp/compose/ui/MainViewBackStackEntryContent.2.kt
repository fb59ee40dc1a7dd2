/*
 * Turns a back stack entry's query arguments into parameters for a Koin-provided
 * GISFeatureItemViewModel, then renders GISFeatureItemScreen with that view model and routes its
 * navigation requests. The constructor callbacks come from the caller. onNavigate first passes
 * every route to checkAutoSyncOnNavigate, then either pushes the route on the navigator or falls
 * back to defaultOnBack. Result-based navigation is handed straight through as setResultLauncher.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.screens.GISFeatureItemScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Scene content for the GIS feature item route: reads the query arguments and shows the feature screen.
internal class MainViewGisFeatureItemContent(
    private val defaultOnBack: () -> Unit,
    private val onBackWithResult: (Any?) -> Unit,
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val navigator: Navigator,
    private val onNavigateForResult: suspend (String) -> Any?,
) {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    operator fun invoke(backStackEntry: BackStackEntry) {
        // Missing string arguments become empty strings, so the view model gets non-null text for
        // these; only parentDomainItemId may stay null.
        val featureId = backStackEntry.query<String>("featureId") ?: ""
        val entityName = backStackEntry.query<String>("entityName") ?: ""
        val description = backStackEntry.query<String>("description") ?: ""
        // With no displayValue and featureId "42", the title becomes "Feature 42"; if featureId is
        // also missing, it is "Feature ".
        val featureTitle = backStackEntry.query<String>("displayValue") ?: "Feature $featureId"
        val parentDomainItemId = backStackEntry.query<Long?>("parentDomainItemId")
        // An absent mode falls back to GIS_FEATURE_MODE; a value that names no enum constant makes
        // valueOf throw IllegalArgumentException.
        val gisFeatureMode =
            backStackEntry.query<String?>("gisFeatureMode")
                ?.let { GISFeatureMode.valueOf(it) } ?: GISFeatureMode.GIS_FEATURE_MODE
        val featureGeometry = backStackEntry.query<String>("featureGeometry") ?: ""
        // One view model instance serves as both the attribute editor and the value-change handler
        // below.
        val viewModel = koinViewModel<GISFeatureItemViewModel>(parameters = {
            parametersOf(featureId, featureGeometry, entityName, description, featureTitle, parentDomainItemId, gisFeatureMode)
        })
        GISFeatureItemScreen.Content(
            onValueChanged = { event: AttributeEditorUiEvent.ValueChangedEvent -> viewModel.onValueChanged(event) },
            onBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            attributeEditorViewModel = viewModel,
            title = featureTitle,
            onNavigate = { route ->
                checkAutoSyncOnNavigate(route)
                when {
                    // These first three bases push the route unchanged on top of the current
                    // stack.
                    matchesRouteWithBase("/gis-feature-advance-locate-map-view", route) ->
                        navigator.navigate(route)
                    matchesRouteWithBase("/gis-feature-screen", route) ->
                        navigator.navigate(route)
                    matchesRouteWithBase("/domain-item", route) ->
                        navigator.navigate(route)
                    // Only the module detail route pops up to the first back stack entry, which
                    // clears the screens above it. A route that matches none of the bases closes
                    // this screen instead.
                    matchesRouteWithBase("/module_detail/{isSingleApp}", route) ->
                        navigator.navigate(route, NavOptions(popUpTo = PopUpTo.First()))
                    else -> defaultOnBack()
                }
            },
            setResultLauncher = onNavigateForResult,
        )
    }
}
