/*
 * Builds the GIS feature map destination from the back stack entry's query arguments, and provides
 * a navigation callback that runs an auto-sync check before the default navigation. The parsed
 * arguments, a map view model from Koin and the back callbacks all go to
 * GisFeatureMapScreen.Content.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.GisFeatureMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Reads the GIS feature screen arguments from the back stack entry, loads the map
// view model and shows the GIS feature map screen.
@Composable
private fun mainViewGisFeatureScreen(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    val gisAssetModelString: String? = backStackEntry.query("navGisFeatureItemProperties")
    val parentDomainItemId: Long? = backStackEntry.query("parentDomainItemId")
    // A missing mode falls back to GIS_FEATURE_MODE, but a name that matches no enum constant
    // makes valueOf throw IllegalArgumentException.
    val gisFeatureMode: GISFeatureMode =
        backStackEntry.query<String> ("gisFeatureMode")?.let { GISFeatureMode.valueOf(it) } ?: GISFeatureMode.GIS_FEATURE_MODE
    // A missing title yields an empty string rather than null.
    val screenTitle: String = backStackEntry.query("Map View") ?: ""
    // Passes a single null parameter to the Koin definition of MapViewModel.
    val mapViewModel = koinViewModel(MapViewModel::class) { parametersOf(null) }
    // Keyed on backStackEntry, so getLayers runs once per entry rather than on every
    // recomposition.
    LaunchedEffect(backStackEntry) {
        mapViewModel.getLayers()
    }
    GisFeatureMapScreen.Content(
        mapViewModel = mapViewModel,
        gisAssetModelString = gisAssetModelString,
        parentDomainItemId = parentDomainItemId,
        gisFeatureMode = gisFeatureMode,
        showHideFabIconButton = true,
        screenTitle = screenTitle,
        bottomSheetContent = ::gisScreenBottomSheet,
        defaultOnBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        navigator = navigator
    )
}

/**
 * Runs the auto-sync check before the default navigation.
 */
private fun mainViewNavigate(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
): (String) -> Unit = {
    checkAutoSyncOnNavigate.invoke(it)
    defaultOnNavigate.invoke(it)
}
