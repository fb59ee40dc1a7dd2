package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.map.StandAloneAddChildMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import org.koin.core.parameter.parametersOf

// Reads the query values of the back stack entry, creates the map view model
// and shows the standalone add-child map screen.
@Composable
private fun mapViewEntry(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // A missing query string or key gives null, but a value that is not a number makes toLong
    // throw NumberFormatException.
    val domainItemId = backStackEntry.queryString?.map?.get("domainItemId")?.firstOrNull()?.toLong()
    val domainItemTypeId = backStackEntry.queryString?.map?.get("domainItemTypeId")?.firstOrNull()
    val attributeId = backStackEntry.queryString?.map?.get("attributeId")?.firstOrNull()
    // The title comes from the "Map View" key and is an empty string when that key is missing.
    val title = backStackEntry.queryString?.map?.get("Map View")?.firstOrNull() ?: ""
    // The id, which may be null, is passed to Koin as the view model's creation parameter.
    val mapViewModel: MapViewModel = koinViewModel(parameters = { parametersOf(domainItemId) })

    StandAloneAddChildMapScreen.Content(
        viewModel = mapViewModel,
        domainItemId = domainItemId,
        domainItemTypeId = domainItemTypeId,
        title = title,
        isStandalone = true,
        onBottomSheetContent = {},
        onBackCallback = defaultOnBack,
        onBackWithResult = onBackWithResult,
        navigator = navigator,
        parentAttributeId = attributeId
    )
}
