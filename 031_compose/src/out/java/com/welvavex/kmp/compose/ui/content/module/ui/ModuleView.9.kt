/*
 * Composes the domain item list destination by combining a route argument, several view model
 * state flows and caller-supplied navigators into one call to the module split view. Each
 * collected flow is read through a delegated property, so a new emission recomposes this function
 * and passes fresh state down. The callbacks handed to the split view are wrapped in remember,
 * keyed on the objects they capture, so they keep the same identity across recompositions. The
 * selected top bar tab is also written back into a shared reference that the caller holds.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.SavedQueryAssetItemListViewState
import kotlin.jvm.internal.Ref
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.path

// Destination content for the domain item list: reads the domain item id from the back stack
// entry, collects the view states and builds the split view with its remembered callbacks.
@Composable
private fun DomainItemListDestination(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    selectedTopBarTab: Ref.ObjectRef<DisplayGroupsDisplayItem?>,
    bottomSheetNavigator: Navigator,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult: (String, (Any?) -> Unit) -> Unit,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    topAppBarUiStateDelegate: State<TopAppBarState>,
    stateDelegate: State<ModuleViewState>,
    backStackEntry: BackStackEntry,
) {
    // Reading these delegates during composition subscribes this function to both states, so any
    // change triggers recomposition.
    val topAppBarUiState by topAppBarUiStateDelegate
    val state by stateDelegate

    // The id is nullable, so a route without a selected item passes null on as selectedDomainItem.
    val domainItemId = backStackEntry.path<Long?>("domainItemId")

    // collectAsState without an initial value needs a StateFlow and starts from its current value,
    // so the first frame already has list data.
    val domainItemListViewState: DomainItemListViewState by
        moduleViewModel.listUiState.collectAsState()

    // This collected state feeds moduleViewState and mapEnabled, while showSplitScreenOnTablet
    // below is read from the passed-in stateDelegate.
    val moduleUiState: ModuleViewState by moduleViewModel.uiState.collectAsState()

    // Whether the split view shows its action buttons depends on the map view model, not the
    // module view model.
    val showActionButtons: Boolean by mapViewModel.canCreateDomainItemFromGIS.collectAsState()

    // This runs on every recomposition and overwrites the caller's reference with the first tab
    // flagged as selected, or null when no tab is selected.
    selectedTopBarTab.element = topAppBarUiState.tabs.find { it.isSelected }

    val assetItemListViewState: AssetItemListViewState by
        moduleViewModel.assetListUiState.collectAsState()

    val savedQueryAssetListUiState: SavedQueryAssetItemListViewState by
        moduleViewModel.savedQueryAssetListUiState.collectAsState()

    // When the top bar has no selected tab, the activities tab id is used. Each callback is
    // rebuilt only when one of its remember keys changes.
    ModuleSplitView.SplitViewComposable(
        moduleViewModel = moduleViewModel,
        moduleViewState = moduleUiState,
        domainItemListViewState = domainItemListViewState,
        assetItemListViewState = assetItemListViewState,
        savedQueryAssetItemListViewState = savedQueryAssetListUiState,
        identifyFeaturesHelper = moduleViewModel.identifyFeaturesHelper,
        mapEnabled = mapEnabled(moduleUiState, moduleViewModel),
        onTabSelected = remember(moduleViewModel) { moduleViewModel::onTabSelected },
        onEvent = remember(moduleViewModel) { moduleViewModel::raiseEvent },
        selectedTopBarTabId = topAppBarUiState.selectedTab
            ?: TobBarTab.ACTIVITIES.id,
        showActionButtons = showActionButtons,
        showSplitScreenOnTablet = state.showSplitScreenOnTablet,
        onDomainItemClicked = remember(moduleViewModel) { { item: DomainItemListDisplayItem -> onDomainItemClick(moduleViewModel, item) } },
        onDomainItemSelected = remember(moduleViewModel) { { itemId: Long -> onDomainItemSelected(moduleViewModel, itemId) } },
        onView3DModels = remember(moduleViewModel) { { moduleViewModel.raiseEvent(ModuleViewEvents.View3dModelsEvent()) } },
        selectedDomainItem = domainItemId,
        mapViewModel = mapViewModel,
        onBottomSheetContent = remember(bottomSheetNavigator, moduleViewModel) { { bottomSheetContent: BottomSheetContent -> onBottomSheetContent(bottomSheetNavigator, moduleViewModel, bottomSheetContent) } },
        domainItemLazyGridState = domainItemLazyGridState,
        onNavigateForResult = onNavigateForResult,
        onNavigateToRoute = remember(moduleViewModel, assetItemListViewNavigator, onNavigate) {
            {
                // onNavigate is one of the remember keys, so a new navigation lambda from the
                // caller replaces this wrapper instead of leaving a stale one.
                route: String ->
                onNavigateToRoute(moduleViewModel, assetItemListViewNavigator, onNavigate, route)
            }
        },
        assetItemListViewNavigator = assetItemListViewNavigator,
    )
}
