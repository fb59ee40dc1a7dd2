/*
 * Opens the advance-locate map screen from a back-stack entry. It reads a feature id and an
 * optional geometry string from the query, parses the geometry, starts compass navigation toward
 * it on a Koin-provided map view model, and passes it all to the screen content.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.GisFeatureAdvanceLocateMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

class GisFeatureAdvanceLocateMapRoute(
    private val defaultOnBack: () -> Unit,
    private val navigator: Navigator,
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        val gisFeatureId = backStackEntry.query<String?>("gisFeatureId")
        // The safe call keeps a missing parameter as null; otherwise toString returns the same
        // string.
        val gisFeatureGeometry = backStackEntry.query<String?>("gisFeatureGeometry")?.toString()

        // Koin receives two null parameters when it resolves this view model.
        val mapViewModel = koinViewModel<MapViewModel> { parametersOf(null, null) }
        val destinationGeometry =
            if (gisFeatureGeometry != null) {
                MapGeometry.parseJsonGeometry(gisFeatureGeometry)
            } else {
                null
            }
        // This runs on every recomposition because it is not wrapped in an effect, and a null
        // destination is passed through unchanged.
        mapViewModel.initCompassNavigation(destinationGeometry)
        // The feature id is passed as userId, the title is empty, and sheet content changes are
        // ignored.
        GisFeatureAdvanceLocateMapScreen.Content(
            mapViewModel = mapViewModel,
            userId = gisFeatureId,
            showTabBar = true,
            translatedTitle = "",
            onSheetContentChanged = {},
            onBackPress = defaultOnBack,
            navigator = navigator,
            destinationGeometry = destinationGeometry
        )
    }
}
