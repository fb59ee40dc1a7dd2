/*
 * Sends the bottom sheet navigator to the expandable list route when asked, with popUpTo set to
 * the first back stack entry.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo

suspend fun navigateToExpandableList(
    shouldNavigate: Boolean,
    mapViewModel: MapViewModel,
    bottomSheetNavigator: Navigator,
) {
    if (shouldNavigate) {
        // The request is reset before navigating, so it is cleared even if navigation throws.
        mapViewModel.resetExpandableNavigationRequest()
        bottomSheetNavigator.navigate(
            route = "/expandableList/{drillDownLevelId}",
            NavOptions(popUpTo = PopUpTo.First()),
        )
    }
}
