/*
 * Shows the map screen for the domain item named in the back stack entry's path and routes the
 * map's bottom-sheet requests. Identify-features requests move the bottom-sheet navigator to the
 * expandable list and then raise a ShowBottomSheet event. Map legend requests raise only a
 * split-content event. Every other request goes straight to moduleViewModel as a ShowBottomSheet
 * event.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.screens.MapScreen
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.path

/**
 * Shows the map screen for the route's domain item and handles the bottom sheet content it requests
 */
internal class ModuleViewBottomSheetRoute(
    private val moduleViewModel: ModuleViewModel,
    private val mapViewModel: MapViewModel,
    private val bottomSheetNavigator: Navigator,
    private val onNavigate: (String) -> Unit,
    private val onNavigateForResult: suspend (String) -> Any?
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // Reads the "domainItemId" path parameter as a Long and passes it as the selected feature
        // id.
        val domainItemId = backStackEntry.path<Long>("domainItemId")
        // Collecting uiState here means a new state value recomposes this route and re-evaluates
        // whether the map is visible.
        val state = moduleViewModel.uiState.collectAsState().value

        MapScreen.Content(
            mapViewModel = mapViewModel,
            selectedFeatureId = domainItemId,
            isMapVisible = state.mapEnabled(moduleViewModel),
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            showBottomSheet = remember(bottomSheetNavigator, moduleViewModel) {
                // This callback is remembered against the navigator and view model, so MapScreen
                // receives the same instance across recompositions until either of them changes.
                showBottomSheet@{ bottomSheetContent: BottomSheetContent ->
                    if (bottomSheetContent is BottomSheetContent.IdentifyFeaturesContent) {
                        // The navigation uses PopUpTo.First(), and execution then continues to the
                        // ShowBottomSheet event below.
                        bottomSheetNavigator.navigate("/expandableList/{drillDownLevelId}", NavOptions(
                            popUpTo = PopUpTo.First()
                        ))
                    } else if(bottomSheetContent is BottomSheetContent.MapLegendBottomSheetContent) {
                        // The legend is shown as module split content, not as a bottom sheet.
                        moduleViewModel.raiseEvent(ModuleViewEvents.SetModuleSplitContent(ModuleSplitContent.MapLegend))
                        // Returning early here means the legend request never reaches the
                        // ShowBottomSheet event.
                        return@showBottomSheet
                    }
                    moduleViewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(bottomSheetContent))
                }
           },
        )
    }
}
