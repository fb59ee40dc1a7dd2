/*
 * Builds the composable content for two navigation destinations from a back stack entry and a set
 * of navigation callbacks. gisFeatureCreateContent reads the selected layer, asset type, template,
 * layer name and geometry index from the entry's query string. It wraps them in a FeatureLayerInfo
 * passed through Koin parameters to create the GISFeatureCreateViewModel, then hands route changes
 * to onGisFeatureNavigate. projectListContent records a screen view and runs the auto-sync check
 * on every route before navigating. The login route takes the pop-up-to callback. A private helper
 * pairs the same check with a plain navigate.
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
import org.koin.core.parameter.parametersOf

/**
 * A missing query value becomes an empty string, except geometryType, which stays null until it is
 * read as an index. The parameters lambda is remembered on all five query values, so koinViewModel
 * receives the same lambda across recompositions until one of them changes. For example,
 * geometryType "2" gives Geometry.Type.entries[2].
 */
val gisFeatureCreateContent: @Composable
    (Navigator, (String) -> Unit, () -> Unit, (String, String) -> Unit, BackStackEntry) -> Unit =
    { navigator, defaultOnNavigate, defaultOnBack, onNavigateForResult, backStackEntry ->
        val layerId = backStackEntry.queryString?.map?.get("selectedLayer")?.firstOrNull() ?: ""
        val assetType =
            backStackEntry.queryString?.map?.get("selectedAssetType")?.firstOrNull() ?: ""
        val selectedTemplate =
            backStackEntry.queryString?.map?.get("selectedTemplate")?.firstOrNull() ?: ""
        val selectedLayerName =
            backStackEntry.queryString?.map?.get("selectedLayerName")?.firstOrNull() ?: ""
        val geometryTypeString =
            backStackEntry.queryString?.map?.get("geometryType")?.firstOrNull()
        val geometryType = remember(
            layerId, selectedLayerName, assetType, selectedTemplate, geometryTypeString
        ) {
            {
                // The geometry type arrives as an index into Geometry.Type.entries; absent means the first entry.
                parametersOf(
                    FeatureLayerInfo(
                        layerId = layerId,
                        layerName = selectedLayerName,
                        assetType = assetType,
                        template = selectedTemplate,
                        geometryType = Geometry.Type.entries[geometryTypeString?.toInt() ?: 0]),
                    null
                )
            }
        }
        val viewModel = koinViewModel<GISFeatureCreateViewModel>(null, parameters = geometryType)
        with(GISFeatureCreateScreen) {
            // onNavigate is remembered on navigator and defaultOnNavigate, so Content keeps the
            // same callback instance unless one of those changes. Each route is forwarded to
            // onGisFeatureNavigate together with both of them.
            Content(
                viewModel = viewModel,
                onNavigate = remember(navigator, defaultOnNavigate) {
                    { route: String -> onGisFeatureNavigate(navigator, defaultOnNavigate, route) }
                },
                onBackClick = defaultOnBack,
                onNavigateForResult = onNavigateForResult
            )
        }
    }

/**
 * screenView runs in an effect keyed on the back stack entry, so it fires once per entry, not on
 * every composition of this content.
 */
val projectListContent: @Composable
    (
    AnalyticsInterface,
    () -> Unit,
    (String) -> Unit,
    (String) -> Unit,
    (String) -> Unit,
    BackStackEntry
) -> Unit =
    {
        analyticsInterface,
        defaultOnBack,
        checkAutoSyncOnNavigate,
        defaultOnNavigate,
        defaultOnNavigatePopUpTo,
        backStackEntry ->

        LaunchedEffect(backStackEntry) { analyticsInterface.screenView(ScreenName.Project_List, mapOf()) }
        with(ProjectListScreen) {
            // The routing lambda is remembered on all three navigation callbacks, so a new one is
            // built only when one of them changes.
            Content(
                onBack = defaultOnBack,
                onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate, defaultOnNavigatePopUpTo) {
                    { roadTripRoute: String ->
                        checkAutoSyncOnNavigate(roadTripRoute)
                        // checkAutoSyncOnNavigate has already run for the route at this point,
                        // whichever branch below is taken.
                        when (roadTripRoute) {
                            "/module_detail/{isSingleApp}" -> {
                                // The route is matched as literal text, with "{isSingleApp}"
                                // included as written.
                                defaultOnNavigate(roadTripRoute)
                            }

                            "/login" -> {
                                // The login route uses the pop-up-to callback with "/login", not
                                // the plain navigate used by the other branches.
                                defaultOnNavigatePopUpTo("/login")
                            }

                            else -> {
                                defaultOnNavigate(roadTripRoute)
                            }
                        }
                    }
                }
            )
        }
    }

/**
 * Runs the auto-sync check for the route first and navigates to it afterwards.
 */
private fun navigateWithAutoSyncCheck(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    route: String
) {
    checkAutoSyncOnNavigate(route)
    defaultOnNavigate(route)
}
