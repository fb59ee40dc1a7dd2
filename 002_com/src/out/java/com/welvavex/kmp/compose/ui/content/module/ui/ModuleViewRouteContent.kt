/*
 * Builds the screen content for a module route as a lambda that runs for each back stack entry. On
 * each run it reads the domainItemId path parameter, collects the view model's list, module and
 * asset-list flows and the map's action-button flag, and passes them to the split view. User
 * actions from the split view become ModuleViewEvents raised on the view model, or navigation on
 * the bottom-sheet navigator, the asset-list navigator or the outer onNavigate callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState

import kotlin.jvm.internal.Ref

import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.path

/**
 * The parameters are captured once, and the returned lambda recomposes per entry.
 * selectedTopBarTab is overwritten on every recomposition with the first tab flagged isSelected,
 * or null if none is, so whoever holds that reference reads the latest choice. When selectedTab is
 * null, selectedTabId falls back to TobBarTab.ACTIVITIES.id.
 */
@Composable
internal fun ModuleViewRouteContent(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    selectedTopBarTab: Ref.ObjectRef<DisplayGroupsDisplayItem?>,
    bottomSheetNavigator: Navigator,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult: suspend (route: String) -> Any?,
    assetItemListViewNavigator: Navigator,
    onNavigate: (route: String) -> Unit,
    topAppBarUiState: State<TopAppBarState>
): @Composable (BackStackEntry) -> Unit = { backStackEntry ->
    val domainItemId = backStackEntry.path<Long>("domainItemId")

    val domainItemListUiState by moduleViewModel.listUiState.collectAsState()

    val moduleUiState by moduleViewModel.uiState.collectAsState()

    val showActionButtonsState = mapViewModel.canCreateDomainItemFromGIS.collectAsState()

    selectedTopBarTab.element = topAppBarUiState.value.tabs.firstOrNull { it.isSelected }

    val assetItemListUiState by moduleViewModel.assetListUiState.collectAsState()

    ModuleSplitView.SpiltViewComposable(
        viewModel = moduleViewModel,
        moduleViewState = moduleUiState,
        domainItemState = domainItemListUiState,
        assetItemState = assetItemListUiState,
        identifyFeaturesHelper = moduleViewModel.identifyFeaturesHelper,
        onItemClick = { domainItem ->
            onDomainItemSelected(moduleViewModel, domainItem)
        },
        onViewOnMap = { domainItemId ->
            onViewOnMap(moduleViewModel, domainItemId)
        },
        onView3DModels = {
            moduleViewModel.raiseEvent(event = ModuleViewEvents.View3dModelsEvent())
        },
        domainItemId = domainItemId,
        mapViewModel = mapViewModel,
        isMapEnabled = mapEnabled(
            moduleUiState,
            moduleViewModel
        ),
        onChangeBottomSheetContent = { bottomSheetContent ->
            onBottomSheetContent(
                bottomSheetNavigator,
                moduleViewModel,
                bottomSheetContent
            )
        },
        gridState = domainItemLazyGridState,
        onNavigateForResult,
        onNavigate = { route ->
            onRouteNavigate(
                moduleViewModel,
                assetItemListViewNavigator,
                onNavigate,
                route
            )
        },
        moduleViewModel::handleNavigationResult,
        fetchResultsFromPreviousDestinationScreen =
            moduleViewModel::fetchResultsFromPreviousDestinationScreen,
        showMapActionButtons = showActionButtonsState.value,
        selectedTabId = topAppBarUiState.value.selectedTab ?: TobBarTab.ACTIVITIES.id,
        assetNavController = assetItemListViewNavigator
    )
}

// Expandable list routes are shown in the asset list pane; everything else goes to the outer navigation.
private fun onRouteNavigate(
    viewModel: ModuleViewModel,
    assetNavController: Navigator,
    onNavigate: (route: String) -> Unit,
    route: String
) {
    // Only routes matching the drill-down pattern stay inside the asset list pane; a non-matching
    // route is handed to onNavigate unchanged.
    if(matchesRouteIgnoringQuery("/expandableList/{drillDownLevelId}", route)) {
        // The route string is stored on the view model before navigating, so its
        // expandableViewCurrentRoute state already names the destination when the asset pane
        // changes.
        viewModel.expandableViewCurrentRoute.value = route
        assetNavController.navigate(route)
    } else
        onNavigate(route)
}

/**
 * Identify-features content opens the drill-down list and then still shows the bottom sheet.
 * Map-legend content never shows a sheet. Any other content only shows the sheet.
 */
private fun onBottomSheetContent(
    bottomSheetNavigator: Navigator,
    viewModel: ModuleViewModel,
    bottomSheetContent: BottomSheetContent
) {

    if (bottomSheetContent is BottomSheetContent.IdentifyFeaturesContent) {
        val drillDownRoute = "/expandableList/{drillDownLevelId}"
        // PopUpTo.First() trims the sheet navigator's back stack to its first entry, so repeated
        // identify actions do not pile up drill-down entries.
        bottomSheetNavigator.navigate(drillDownRoute, options = NavOptions(popUpTo = PopUpTo.First()))
    } else if (bottomSheetContent is BottomSheetContent.MapLegendBottomSheetContent){
        viewModel.raiseEvent(ModuleViewEvents.SetModuleSplitContent(
            moduleSplitContent = ModuleSplitContent.MapLegend
        ))
        // Returning here skips ShowBottomSheet, so the legend appears only as split content.
        return
    }

    // This is reached for identify-features content and for every type other than the map legend.
    viewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(bottomSheetContent))

}

private fun onDomainItemSelected(viewModel: ModuleViewModel, item: DomainItemListDisplayItem) {
    // Only the item's domainItemId is sent in the event, not the display item itself.
    viewModel.raiseEvent(ModuleViewEvents.DomainItemListSelectEvent(item.domainItemId))
}

private fun onViewOnMap(
    viewModel: ModuleViewModel,
    domainItemId: Long
) {
    // The id comes straight from the split view's onViewOnMap callback and is wrapped in a
    // ViewOnMapEvent.
    viewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(domainItemId))
}
