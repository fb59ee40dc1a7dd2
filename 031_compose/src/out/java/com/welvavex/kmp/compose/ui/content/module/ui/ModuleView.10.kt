/*
 * Renders the two main bodies of a module screen: a map view and an activity view, each fed by the
 * module and map view models. The map path reads a domain item id from the route, may highlight it
 * on the map, and passes it on to MapScreen.Content. The activity path collects several view-model
 * state flows and hands them to ActivityView.ActivityViewComposable. It also writes the currently
 * selected top-bar tab into a shared ref that the caller owns. Callbacks are wrapped in remember
 * so their lambdas stay the same across recompositions until their keys change.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.screens.MapScreen
import kotlin.jvm.internal.Ref
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator

@Composable
private fun moduleViewMapContent(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    bottomSheetNavigator: Navigator,
    onNavigate: (route: String) -> Unit,
    onNavigateForResult: (route: String, id: Int?) -> Unit,
    backStackEntry: BackStackEntry
) {
    // A null id means the route carries no domain item, so nothing is highlighted and null is
    // passed on as the selection.
    val selectedDomainItemId = backStackEntry.path<Long>("domainItemId")
    selectedDomainItemId?.let { domainItemId ->
        // Highlight the domain item from the route while the map is in feature selection mode
        if (mapViewModel.uiState.value.mapMode.value == MapMode.FEATURE_SELECTION_MODE) {
            mapViewModel.setHighlightDomainItemId(domainItemId)
        }
    }
    // Collecting the state makes this composable recompose on each module state change, so
    // mapEnabled is worked out again from the latest value.
    val moduleUiState by moduleViewModel.uiState.collectAsState()
    // The bottom-sheet lambda is rebuilt only when the navigator or the view model instance
    // changes, so MapScreen gets the same callback on ordinary recompositions.
    MapScreen.Content(
        mapViewModel = mapViewModel,
        selectedDomainItemId = selectedDomainItemId,
        mapEnabled = mapEnabled(moduleUiState, moduleViewModel),
        onBottomSheetContent = remember(bottomSheetNavigator, moduleViewModel) {
            { onBottomSheetContent(bottomSheetNavigator, moduleViewModel, it) }
        },
        onNavigate = onNavigate,
        onNavigateForResult = onNavigateForResult,
    )
}

@Composable
private fun moduleViewActivityContent(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    selectedTopBarTab: Ref.ObjectRef<DisplayGroupsDisplayItem?>,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult: (String, Int?) -> Unit,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    topAppBarUiState: State<TopAppBarState>,
    moduleUiState: State<ModuleViewState>,
    backStackEntry: BackStackEntry
) {
    // Each collectAsState subscribes to a view-model flow, and any new emission triggers
    // recomposition of this body.
    val domainItemListViewState by moduleViewModel.listUiState.collectAsState()
    val showActionButtons by mapViewModel.canCreateDomainItemFromGIS.collectAsState()
    // This runs on every recomposition and overwrites the caller's ref with the first tab flagged
    // selected, or null if no tab is selected.
    selectedTopBarTab.element = topAppBarUiState.value.tabs.firstOrNull { it.isSelected }
    val assetItemListViewState by moduleViewModel.assetListUiState.collectAsState()
    val savedQueryAssetListUiState by moduleViewModel.savedQueryAssetListUiState.collectAsState()
    // The selectedTabId argument falls back to the ACTIVITIES tab id when no tab is selected. The
    // isSplitScreenEnabled argument is true when all projects are selected, or when
    // showSplitScreenOnTablet is false. For example, one project with split screen shown gives
    // false.
    ActivityView.ActivityViewComposable(
        moduleViewModel = moduleViewModel,
        domainItemListViewState = domainItemListViewState,
        assetItemListViewState = assetItemListViewState,
        savedQueryAssetListViewState = savedQueryAssetListUiState,
        isGisQueriesSupported = moduleUiState.value.isGisQueriesSupported,
        identifyFeaturesHelper = moduleViewModel.identifyFeaturesHelper,
        onDomainItemClick = remember(moduleViewModel) { { moduleViewModel.onDomainItemClick(it) } },
        onDomainItemIdSelected = remember(moduleViewModel) {
            { moduleViewModel.onDomainItemIdSelected(domainItemId = it) }
        },
        on3dModelViewClick = remember(moduleViewModel) {
            { moduleViewModel.raiseEvent(ModuleViewEvents.View3dModelsEvent()) }
        },
        domainItemLazyGridState = domainItemLazyGridState,
        onNavigateForResult = onNavigateForResult,
        onRouteSelected = remember(moduleViewModel, assetItemListViewNavigator, onNavigate) {
            {
                // The route choice is forwarded along with the asset-list navigator and
                // onNavigate, so the view model decides how to use them.
                moduleViewModel.onRouteSelected(
                    it,
                    assetItemListViewNavigator,
                    onNavigate
                )
            }
        },
        isAnyFilterApplied = remember(moduleViewModel) { moduleViewModel::isAnyFilterApplied },
        isSelectedTabSavedQuery = remember(moduleViewModel) { moduleViewModel::isSelectedTabSavedQuery },
        showActionButtons = showActionButtons,
        selectedTabId = topAppBarUiState.value.selectedTab ?: TobBarTab.ACTIVITIES.id,
        assetItemListViewNavigator = assetItemListViewNavigator,
        isSplitScreenEnabled = moduleViewModel.isAllProjectsSelected || !moduleUiState.value.showSplitScreenOnTablet,
    )
}
