/*
 * Builds the advance-locate map entry: one parsed destination geometry feeds both the view model's
 * compass navigation and the screen, while bottom sheet actions go to a handler that ignores them.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.GisFeatureAdvanceLocateMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import org.koin.core.parameter.parametersOf

// Composable entry for the GIS feature advance-locate map, which reads its feature id and
// geometry from the back stack entry's query string and drives the map screen.

private fun ignoreBottomSheetContent(it: BottomSheetContent) {}

@Composable
private fun gisFeatureAdvanceLocateEntry(
    onBack: () -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // Only the first value of each query key is used; a missing query string, map or key leaves
    // the value null.
    val gisFeatureId =
        backStackEntry.queryString?.map?.get(
            "gisFeatureId"
        )?.firstOrNull()
    val gisFeatureGeometryText =
        backStackEntry.queryString?.map?.get(
            "gisFeatureGeometry"
        )?.firstOrNull()
    val mapViewModel = koinViewModel(MapViewModel::class) {
        parametersOf(null)
    }

    // A null geometry text skips parsing, so compass navigation and the screen both receive null.
    val destinationGeometry = gisFeatureGeometryText?.let {
        MapGeometry.parseJsonGeometry(it)
    }

    // This call sits directly in the composable body, so it runs again on each recomposition of
    // this entry.
    mapViewModel.initCompassNavigation(destinationGeometry)

    // The screen opens with feature details shown and an empty title.
    GisFeatureAdvanceLocateMapScreen.Content(
        viewModel = mapViewModel,
        gisFeatureId = gisFeatureId,
        isDisplayFeatureDetailsAtStart = true,
        title = "",
        bottomSheetContentAction = ::ignoreBottomSheetContent,
        onBack = onBack,
        navigator = navigator,
        destinationGeometry = destinationGeometry
    )
}
