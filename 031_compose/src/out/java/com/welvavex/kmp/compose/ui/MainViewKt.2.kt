/*
 * Turns the query arguments of a navigation back stack entry into inputs for the domain item map
 * screen. Missing switches default to true, and a Koin-provided map view model is keyed on the
 * parsed item id.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.DomainItemMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Builds the domain item map route from its back stack entry: reads the query arguments,
// creates the map view model and renders the DomainItemMapScreen.
@Composable
private fun DomainItemMapRoute(
    onBack: () -> Unit,
    onBackWithResult: (Any) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // Absent query gives null; a present value that is not numeric makes toLong throw.
    val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
    // A missing title falls back to an empty string rather than null.
    val title = backStackEntry.query<String>("Domain Item Map View") ?: ""
    val highlightChildDomainItemId = backStackEntry.query<String>("defaultItemId")?.toLong()
    // Both flags stay nullable here; the screen call below turns null into true.
    val showActions = backStackEntry.query<Boolean>("showActions")
    val showChildDomainItems = backStackEntry.query<Boolean>("showChildDomainItems")
    // Passed on as the raw query string, unparsed.
    val gisAssetModelString = backStackEntry.query<String>("gisAssetModel")

    // The view model receives the possibly null item id and null as its second parameter.
    val mapViewModel = koinViewModel<MapViewModel>(vmClass = MapViewModel::class) {
        parametersOf(domainItemId, null)
    }

    // Remembering keeps one lambda instance across recompositions, so the screen gets a stable
    // callback.
    val showBottomSheet = remember {
        { sheetContent: BottomSheetContent -> domainItemMapBottomSheet(sheetContent) }
    }

    DomainItemMapScreen.Content(
        viewModel = mapViewModel,
        domainItemId = domainItemId,
        showBottomAppBar = true,
        title = title,
        showBottomSheet = showBottomSheet,
        onBack = onBack,
        onBackWithResult = onBackWithResult,
        navigator = navigator,
        highlightChildDomainItemId = highlightChildDomainItemId,
        showActions = showActions ?: true,
        showChildDomainItems = showChildDomainItems ?: true,
        gisAssetModelString = gisAssetModelString,
    )
}
