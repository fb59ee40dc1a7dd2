package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.StandAloneMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import org.koin.core.parameter.parametersOf

// Stand-alone map route: reads its arguments from the back stack entry's query,
// builds the map view model for the domain item and shows the map screen.
@Composable
private fun StandAloneMapRoute(
    onBack: () -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // Only the first value of each query key is used. A missing key gives null, but a non-numeric
    // value makes toLong throw NumberFormatException.
    val domainItemId = backStackEntry.queryString
        ?.map?.get("domainItemId")
        ?.firstOrNull()
        ?.toLong()
    val attributeId = backStackEntry.queryString
        ?.map?.get("attributeId")
        ?.firstOrNull()
    val selectedChildDomainItemId = backStackEntry.queryString
        ?.map?.get("childDomainItemId")
        ?.firstOrNull()
        ?.toLong()
    // The domain item id is passed to Koin as the view model's parameter and is null when the
    // query lacks it.
    val mapViewModel = koinViewModel<MapViewModel> { parametersOf(domainItemId) }
    // A missing "Map View" key falls back to an empty string so decoding always receives a
    // non-null value.
    val rawArgs = backStackEntry.queryString?.map?.get("Map View")?.firstOrNull() ?: ""
    val json = decodeURLParam(rawArgs)
    // Bottom sheet content is ignored on this screen.
    val mainViewBottomSheetContentHandler = remember { { _: BottomSheetContent -> } }
    StandAloneMapScreen.Content(
        viewModel = mapViewModel,
        domainItemId = domainItemId,
        showNavigationIcon = true,
        modalTitle = json,
        onBack = onBack,
        navigator = navigator,
        attributeId = attributeId,
        contentHandler = mainViewBottomSheetContentHandler,
        selectedChildDomainItemId = selectedChildDomainItemId
    )
}
