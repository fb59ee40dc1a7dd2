/*
 * Reads a map screen's settings from the navigation query string, builds a MapViewModel through
 * Koin keyed by the item id, starts that view model's effect for the current back stack entry, and
 * renders the map screen with the parsed values and fixed defaults.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.DomainItemMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

@Composable
private fun DomainItemMapEntry(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // Null when the query string or key is absent; a value that is not numeric makes toLong throw.
    val domainItemId = backStackEntry.queryString?.query<String>("domainItemId")?.toLong()
    // The map title is passed under this query key.
    val title = backStackEntry.queryString?.query<String>("Domain Item Map View") ?: ""
    val defaultChildItemId =
        backStackEntry.queryString?.query<String>("defaultItemId")?.toLong()
    val showAddButton = backStackEntry.queryString?.query<Boolean>("showActions")
    val showChildDomainItems =
        backStackEntry.queryString?.query<Boolean>("showChildDomainItems")
    val gisAssetModelString = backStackEntry.queryString?.query<String>("gisAssetModel")

    // The possibly null domainItemId is handed to Koin as the view model's constructor parameter.
    val mapViewModel: MapViewModel = koinViewModel(vmClass = MapViewModel::class) {
        parametersOf(domainItemId)
    }

    // Keyed on backStackEntry, so the effect runs once per entry and restarts only when the entry
    // changes, not on recomposition.
    LaunchedEffect(backStackEntry) {
        mapViewModel.MapViewModelEffect()
    }

    // Missing flags default to true, the top bar is always shown, and bottom sheet requests are
    // ignored.
    DomainItemMapScreen.Content(
        onBack = defaultOnBack,
        navigator = navigator,
        title = title,
        itemId = domainItemId,
        showTopBar = true,
        onShowBottomSheet = { bottomSheetContent: BottomSheetContent -> },
        mapViewModel = mapViewModel,
        onBackWithResult = onBackWithResult,
        defaultChildItemId = defaultChildItemId,
        showAddButton = showAddButton ?: true,
        showChildDomainItems = showChildDomainItems ?: true,
        gisAssetModelString = gisAssetModelString
    )
}
