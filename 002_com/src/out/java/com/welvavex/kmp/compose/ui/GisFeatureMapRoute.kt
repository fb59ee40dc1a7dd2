/*
 * Reads navigation query parameters from a back-stack entry, gets a map view model from Koin in
 * GIS feature map mode, and renders the GIS feature map screen with them. The back callbacks and
 * navigator given at construction pass through to the screen unchanged.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.GisFeatureMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

internal class GisFeatureMapRoute(
    private val defaultOnBack: () -> Unit,
    private val onBackWithResult: (Any?) -> Unit,
    private val navigator: Navigator
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // query yields null when the key is absent, and this string reaches the screen unparsed.
        val gisAssetModelString: String? = backStackEntry.query("navGisFeatureItemProperties")
        val parentDomainItemId: Long? = backStackEntry.query("parentDomainItemId")
        val gisFeatureModeName: String? = backStackEntry.query("gisFeatureMode")
        // An absent name falls back to GIS_FEATURE_MODE, while a name matching no constant makes
        // valueOf throw IllegalArgumentException.
        val gisFeatureMode: GISFeatureMode = gisFeatureModeName?.let {
            GISFeatureMode.valueOf(it)
        } ?: GISFeatureMode.GIS_FEATURE_MODE
        // "Map View" is the query key here, and an absent value gives an empty title.
        val screenTitle = backStackEntry.query<String>("Map View") ?: ""
        val viewModel = koinViewModel<MapViewModel>(
            parameters = { parametersOf(null, MapMode.GIS_FEATURE_MAP_MODE) },
        )

        GisFeatureMapScreen.Content(
            viewModel = viewModel,
            featureItemProperties = gisAssetModelString,
            parentDomainItemId = parentDomainItemId,
            gisFeatureMode = gisFeatureMode,
            isNetCall = true,
            pageTitle = screenTitle,
            onBottomSheetActions = remember {
                { _: BottomSheetContent ->
                    // Bottom sheet actions are ignored on this screen
                }
            },
            onBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            navigator = navigator,
        )
    }
}
