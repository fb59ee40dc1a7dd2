package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.map.StandAloneAddChildMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Map screen route: reads the domain item, attribute and title query parameters from the back stack entry,
// builds the map view model for the domain item and shows the stand-alone add-child map screen.
@Composable
private fun MapScreenRoute(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // A missing query gives null; a non-numeric value makes toLong throw NumberFormatException.
    val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
    val domainItemTypeId = backStackEntry.query<String>("domainItemTypeId")
    val attributeId = backStackEntry.query<String>("attributeId")
    // The title comes from the "Map View" query key and falls back to an empty string.
    val title = backStackEntry.query<String>("Map View") ?: ""

    // The parameters lambda is remembered per domainItemId, so the view model gets a new parameter
    // set only when the id changes.
    val mapViewModel = koinViewModel(
        MapViewModel::class,
        parameters = remember(domainItemId) { { parametersOf(domainItemId) } }
    )

    // The bottom sheet callback is a remembered no-op, keeping one instance across recompositions.
    StandAloneAddChildMapScreen.Content(
        viewModel = mapViewModel,
        domainItemId = domainItemId,
        domainItemTypeId = domainItemTypeId,
        title = title,
        isStandAlone = true,
        onBottomSheetContent = remember { { _: BottomSheetContent -> } },
        defaultOnBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        navigator = navigator,
        attributeId = attributeId
    )
}

// Bottom sheet callback that ignores the content.
private fun emptyBottomSheetCallback(it: BottomSheetContent) {}
