/*
 * Two private composable routes read query values from a back stack entry, get a MapViewModel from
 * Koin with those values as positional parameters, and hand it to a full-screen map screen. The
 * locate route passes the item id first and null second, while the application route passes null
 * first and the application id second. Only the locate route parses a geometry and starts compass
 * navigation before it renders.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.AdvanceLocateMapScreen
import com.welvavex.kmp.compose.ui.screens.ApplicationMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Map route that locates a domain item: reads the item id and its geometry from the back stack entry
// and starts compass navigation towards that geometry.
@Composable
private fun AdvanceLocateMapRoute(
    onBack: () -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry,
) {
    // A missing query gives null, but a value that is not a number makes toLong throw; "42"
    // becomes 42L.
    val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
    val domainItemGeometry = backStackEntry.query<String>("geometry")?.toString()

    val mapViewModel = koinViewModel<MapViewModel>(parameters = { parametersOf(domainItemId, null) })

    // With no geometry query, null is passed to both initCompassNavigation and the screen.
    val destinationGeometry = domainItemGeometry?.let { MapGeometry.parseJsonGeometry(it) }
    // This call sits directly in the composable body, so it runs on each recomposition.
    mapViewModel.initCompassNavigation(destinationGeometry)

    AdvanceLocateMapScreen.Content(
        mapViewModel = mapViewModel,
        domainItemId = domainItemId,
        isFullScreen = true,
        title = "",
        bottomSheetContent = {},
        onBack = onBack,
        navigator = navigator,
        destinationGeometry = destinationGeometry,
    )
}

// Map route for an application: reads the application id from the back stack entry.
@Composable
private fun ApplicationMapRoute(
    onBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry,
) {
    // The application id stays a String, with no numeric conversion.
    val applicationId = backStackEntry.query<String>("appId")

    val mapViewModel = koinViewModel<MapViewModel>(parameters = { parametersOf(null, applicationId) })

    // geometry is fixed to null here, so this screen gets no destination geometry.
    ApplicationMapScreen.Content(
        mapViewModel = mapViewModel,
        applicationId = applicationId,
        geometry = null,
        isFullScreen = true,
        bottomSheetContent = {},
        onBack = onBack,
        onBackWithResult = onBackWithResult,
        navigator = navigator,
    )
}
