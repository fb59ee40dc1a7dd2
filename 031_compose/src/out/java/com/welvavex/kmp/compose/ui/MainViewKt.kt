/*
 * Sets up the app's PreCompose navigation, starting at the auth route, and registers the GIS
 * feature map scene. That scene turns query values from the route into arguments for
 * GisFeatureMapScreen. The navigator and both back callbacks passed to MainView go to the screen
 * unchanged.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.GisFeatureMapScreen
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// The GIS feature map route reads its navigation query values and builds the GIS feature map screen.
// The bottom sheet handler mainViewLambda20Sheet(content: BottomSheetContent) is declared with the other routes.
@Composable
fun MainView(
    defaultOnBack: () -> Unit,
    onBackWithResult: (result: Any) -> Unit,
    navigator: Navigator
) {
    PreComposeApp {
        NavHost(
            navigator = navigator,
            initialRoute = InAppRoute.AUTH_SCREEN,
        ) {
            scene(InAppRoute.GIS_FEATURE_MAP_SCREEN_VIEW, navTransition = null) {
                // The query value is URL-decoded only when present. A missing key leaves it null.
                val gisAssetModelString =
                    it.query<String>(
                        "navGisFeatureItemProperties",
                    )?.decodeURLParam()
                val parentDomainItemId =
                    it.query<Long>(
                        "parentDomainItemId",
                    )
                // A missing mode falls back to GIS_FEATURE_MODE. A name that matches no
                // GISFeatureMode constant makes valueOf throw IllegalArgumentException.
                val mode =
                    it.query<String>(
                        "gisFeatureMode",
                    )?.let { modeName -> GISFeatureMode.valueOf(modeName) } ?: GISFeatureMode.GIS_FEATURE_MODE
                // This value is read under the key "Map View". When the key is missing, titleName
                // falls back to an empty string, which is passed on as distanceViewValue.
                val titleToLaunch =
                    it.query<String>("Map View")
                // Koin builds the MapViewModel with two null parameters.
                val mapViewModel = koinViewModel<MapViewModel>(parameters = { parametersOf(null, null) })
                val titleName = titleToLaunch ?: ""
                GisFeatureMapScreen.Content(
                    mapViewModel = mapViewModel,
                    assetDomainModelString = gisAssetModelString,
                    parentDomainItemId = parentDomainItemId,
                    gisFeatureMode = mode,
                    shouldDisplayAssets = true,
                    distanceViewValue = titleName,
                    onContent = {
                        mainViewLambda20Sheet(
                            it,
                        )
                    },
                    defaultOnBack = defaultOnBack,
                    onBackWithResult = onBackWithResult,
                    navigator = navigator,
                )
            }
        }
    }
}
