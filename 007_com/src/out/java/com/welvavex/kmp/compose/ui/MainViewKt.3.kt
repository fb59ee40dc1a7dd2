/*
 * Shows the map capture route full-screen: reads the item id, attribute id and title from the
 * navigation query, builds a MapViewModel for that item through Koin, and hands both to
 * MapCaptureScreen. Plain navigation requests are routed through navigateOnMapResult along with
 * both navigation callbacks.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.MapCaptureScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Map capture route: reads its query values from the back stack entry and shows the capture screen.
@Composable
private fun mapCaptureScreen(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    onNavigateForResult: (String, String) -> Unit,
    defaultOnBack: () -> Unit,
    onBackWithResult: (String) -> Unit,
    backStackEntry: BackStackEntry
) {
    // A missing query gives null, but a value that is not a whole number makes toLong throw; for
    // example "42" becomes 42L.
    val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
    val attributeId = backStackEntry.query<String>("attributeId")
    // The title comes from the query key "Map View" and is URL-decoded.
    val title = decodeURLParam(backStackEntry.query<String>("Map View") ?: "")

    // The item id goes to the view model as a Koin parameter and may be null.
    val mapViewModel = koinViewModel(MapViewModel::class) {
        parametersOf(
            domainItemId
        )
    }
    // The onNavigate lambda is remembered with the two callbacks as keys, so recomposition keeps
    // the same instance until either callback changes.
    MapCaptureScreen.Content(
        mapViewModel = mapViewModel,
        domainItemId = domainItemId,
        isFullScreen = true,
        title = title,
        onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) { { destination ->
            navigateOnMapResult(checkAutoSyncOnNavigate, defaultOnNavigate, destination)
        } },
        onNavigateForResult = onNavigateForResult,
        defaultOnBack = defaultOnBack,
        onBackWithResult = onBackWithResult
    )
}

/**
 * Ignores the given bottom sheet content.
 */
private fun ignoreBottomSheetContent(
    bottomSheetContent: BottomSheetContent,
) {
}
