/*
 * Renders two navigation routes by reading query parameters from the BackStackEntry and passing
 * them on to their screens. The document-signature route needs both of its parameters, while the
 * GIS route builds a MapViewModel through Koin and gives it the parsed destination geometry before
 * showing the map.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.DocumentSignatureStateScreen
import com.welvavex.kmp.compose.ui.screens.GisFeatureAdvanceLocateMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import org.koin.core.parameter.parametersOf

@Composable
private fun mainViewRouteDocumentSignature(
    onBackWithResult: (result: Any?) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry,
) {
    // Takes the first value of DOMAIN_ID, so "?DOMAIN_ID=42" gives 42L; if either parameter is
    // missing, the early return leaves the route empty.
    val domainId = backStackEntry.queryString?.map?.get("DOMAIN_ID")?.firstOrNull()?.toLong() ?: return
    val actionName = backStackEntry.queryString?.map?.get("ACTION_NAME")?.firstOrNull() ?: return
    DocumentSignatureStateScreen.Content(domainId, actionName, onBackWithResult, defaultOnBack)
}

@Composable
private fun mainViewRouteGisFeature(
    defaultOnBack: () -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry,
) {
    val gisFeatureId = backStackEntry.queryString?.map?.get("gisFeatureId")?.firstOrNull()
    val gisFeatureGeometry = backStackEntry.queryString?.map?.get("gisFeatureGeometry")?.firstOrNull()
    // The two nulls fill the MapViewModel's Koin constructor parameters.
    val mapViewModel = koinViewModel(MapViewModel::class) { parametersOf(null, null) }

    // The geometry stays null when the parameter is absent, and the same value goes to both the
    // compass setup and the screen.
    val destinationGeometry = gisFeatureGeometry?.let { MapGeometry.parseJsonGeometry(it.toString()) }
    mapViewModel.initCompassNavigation(destinationGeometry)
    GisFeatureAdvanceLocateMapScreen.Content(
        mapViewModel = mapViewModel,
        scenarioGisFeatureId = gisFeatureId,
        locateEnabled = true,
        defaultIconName = "",
        bottomSheetItem = { mainViewBottomSheetItem(it) },
        defaultOnBack = defaultOnBack,
        navigator = navigator,
        destinationGeometry = destinationGeometry,
    )
}
