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

// Builds the map screen for a GIS feature from its navigation query arguments.
@Composable
private fun mainViewMapScreen(onBack: () -> Unit, navigator: Navigator, backStackEntry: BackStackEntry) {
    val gisFeatureId: String? = backStackEntry.query("gisFeatureId")
    val gisFeatureGeometry: String? = backStackEntry.query<String>("gisFeatureGeometry")?.toString()
    val viewModel = koinViewModel<MapViewModel> {
        // Koin receives one null parameter for MapViewModel.
        parametersOf(null)
    }
    // Geometry stays null when the query has no "gisFeatureGeometry" entry, so parsing runs only
    // on a present string.
    val geometry = gisFeatureGeometry?.let {
        MapGeometry.parseJsonGeometry(it)
    }
    // Compass navigation and the destination below get the same parsed geometry, so both point at
    // one target.
    viewModel.initCompassNavigation(geometry)
    GisFeatureAdvanceLocateMapScreen.Content(
        mapViewModel = viewModel,
        gisFeatureId = gisFeatureId,
        isLocating = true,
        bouncingPinText = "",
        onBottomSheetContent = {},
        onBack = onBack,
        navigator = navigator,
        destinationPosition = geometry
    )
}
