/*
 * Two private composables turn navigation back-stack entries into screens, reading their inputs
 * from route query strings. The map entry gets a MapViewModel from Koin with the parsed item id as
 * its parameter, starts compass navigation toward the geometry parsed from the query, then renders
 * the advance-locate screen with both values. The signature entry passes its two query values
 * straight to the signature screen.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.AdvanceLocateMapScreen
import com.welvavex.kmp.compose.ui.screens.DocumentSignatureStateScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Route content for the advance-locate map; id and geometry come from the route query.
@Composable
private fun AdvanceLocateMapEntry(
    defaultOnBack: () -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry,
) {
    // An absent id stays null and is still passed to Koin, while a present but non-numeric value
    // makes toLong throw.
    val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
    val domainItemGeometry = backStackEntry.query<String>("geometry")?.toString()
    val mapViewModel = koinViewModel<MapViewModel> {
        parametersOf(domainItemId)
    }
    // Without a geometry query the destination stays null for both compass setup and the screen.
    val geometry = domainItemGeometry?.let { MapGeometry.parseJsonGeometry(it) }
    // This call sits directly in composition, so it runs again on every recomposition of this
    // entry.
    mapViewModel.initCompassNavigation(
        destinationGeometry = geometry,
    )
    AdvanceLocateMapScreen.Content(
        mapViewModel = mapViewModel,
        destinationId = domainItemId,
        backButtonEnabled = true,
        previousDestination = "",
        bottomSheetHandler = remember { { mainViewBottomSheetHandler(it) } },
        defaultOnBack = defaultOnBack,
        navigationController = navigator,
        destinationGeometry = geometry
    )
}

/**
 * The handler ignores its argument, so bottom sheet content sent from the map screen is dropped.
 */
private fun mainViewBottomSheetHandler(bottomSheetContent: BottomSheetContent) {}

// Shows nothing unless both DOMAIN_ID and ACTION_NAME are in the route query.
@Composable
private fun DocumentSignatureEntry(backStackEntry: BackStackEntry, onBackWithResult: (Any?) -> Unit, defaultOnBack: () -> Unit) {
    // A non-numeric DOMAIN_ID throws in toLong rather than returning early.
    val domainId = backStackEntry.query<String>("DOMAIN_ID")?.toLong()
        ?: return

    val actionName = backStackEntry.query<String>("ACTION_NAME")
        ?: return

    DocumentSignatureStateScreen.Content(domainId, actionName, onBackWithResult, defaultOnBack)
}
