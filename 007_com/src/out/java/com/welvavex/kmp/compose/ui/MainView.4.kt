/*
 * Shows the stand-alone map drawing screen for a route whose arguments come from the back stack
 * entry's query string. It parses those values, gets a MapViewModel from Koin built with the
 * domain item id, and passes the geometry data into it. It then hands the view model, a localized
 * prompt and the back callbacks to the screen, which runs in geometry-collecting mode.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.StandAloneMapDrawingScreen
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Route content that reads its arguments from the back stack entry's query string
// and shows the stand-alone map drawing screen.
@Composable
private fun mainViewRoute(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry,
) {
    // Null when the query has no domainItemId, and that null is still passed to the view model and
    // the screen.
    val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
    val selectedMapGeometry = backStackEntry.query<String>("selectedMapGeometry")
    val geometryType = backStackEntry.query<String>("geometryType")
    val geometryTitle = backStackEntry.query<String>("geometryTitle")
    // A missing flag counts as false, so digitization stays on.
    val isDisableDigitization = backStackEntry.query<Boolean>("isDisableDigitization") ?: false
    // Keyed on domainItemId, so a new parameters lambda is made only when the id changes.
    val parametersOf = remember(domainItemId) { { parametersOf(domainItemId) } }
    val viewModel = koinViewModel<MapViewModel>(parameters = parametersOf)
    // The geometryType query is a position in Geometry.Type.entries, so "2" picks the third entry
    // and a missing value picks the first.
    viewModel.initWithData(
        Geometry.Type.entries[geometryType?.toInt() ?: 0],
        selectedMapGeometry,
        geometryTitle,
        isDisableDigitization
    )

    val selectLocationFromMap = text(SharedRes.strings.select_location_from_map)
    // Has no keys, so the same callback instance is kept for as long as this composition lives.
    val onBottomSheetContent = remember { { it: BottomSheetContent -> noOpBottomSheetContentCallback(it) } }
    StandAloneMapDrawingScreen.Content(
        viewModel = viewModel,
        domainItemId = domainItemId,
        isCollectGeometry = true,
        selectGeometryText = selectLocationFromMap,
        bottomSheetContentCallback = onBottomSheetContent,
        onBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        navigator = navigator,
    )
}

/**
 * Ignores every BottomSheetContent it is given.
 */
private fun noOpBottomSheetContentCallback(it: BottomSheetContent) {
}
