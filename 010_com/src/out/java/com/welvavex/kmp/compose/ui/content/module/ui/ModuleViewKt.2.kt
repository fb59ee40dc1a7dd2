package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import kotlin.jvm.internal.Ref
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo

// Content of the module screen's activity route: collects the list states, records the
// selected top bar tab and hands the states and callbacks to ActivityView.
@Composable
internal
fun ModuleViewBody(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    selectedTopBarTab: Ref.ObjectRef<DisplayGroupsDisplayItem?>,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult:  (String, Any?) -> Unit,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    topAppBarUiState: State<TopAppBarState>,
    state: State<ModuleViewState>,
    backStackEntry: BackStackEntry
) {
    val domainItemListViewState by moduleViewModel.listUiState.collectAsState()
    val showActionButtons by mapViewModel.canCreateDomainItemFromGIS.collectAsState()
    // Written during composition through a shared reference so the caller can read the selected
    // tab. It is null when no tab is selected.
    selectedTopBarTab.element = topAppBarUiState.value.tabs.firstOrNull { it.isSelected }
    val assetItemListViewState by moduleViewModel.assetListUiState.collectAsState()
    val savedQueryAssetListUiState by moduleViewModel.savedQueryAssetListUiState.collectAsState()
    // Callbacks are wrapped in remember so the same lambda instances survive recomposition. They
    // are rebuilt only when their keys change: the view model, plus the navigator and onNavigate
    // for list navigation. The selected tab falls back to the activities tab id when none is set.
    ActivityView.ActivityViewComposable(
        moduleViewModel,
        domainItemListViewState,
        assetItemListViewState,
        savedQueryAssetListUiState,
        state.value.isGisQueriesSupported,
        moduleViewModel.identifyFeaturesHelper,
        remember(moduleViewModel) {
            { item: DomainItemListDisplayItem ->
                onDomainItemClicked(moduleViewModel, item)
            }
        },
        remember(moduleViewModel) {
            {  itemId: Long ->
                viewOnMap(moduleViewModel, itemId)
            }
        },
        remember(moduleViewModel) {
            {
                moduleViewModel.raiseEvent(
                    ModuleViewEvents.View3dModelsEvent()
                )
            }
        },
        domainItemLazyGridState,
        onNavigateForResult,
        remember(moduleViewModel, assetItemListViewNavigator, onNavigate) { { route: String ->
            navigateFromList(moduleViewModel, assetItemListViewNavigator, onNavigate, route)
        } },
        remember(moduleViewModel) { moduleViewModel::raiseEvent },
        remember(moduleViewModel) { moduleViewModel::onSelectedTabChanged },
        showActionButtons,
        topAppBarUiState.value.selectedTab ?: TobBarTab.ACTIVITIES.id,
        assetItemListViewNavigator,
        moduleViewModel.isAllProjectsSelected
    )
}

private fun viewOnMap(moduleViewModel: ModuleViewModel, itemId: Long) {
    moduleViewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(itemId, null, null))
}

private fun navigateFromList(
    moduleViewModel: ModuleViewModel,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    route: String
) {
    // Expandable list routes, matched with the query ignored, stay in the nested list navigator.
    // The route is stored in the view model before navigating. Every other route goes to the outer
    // onNavigate.
    if ("/expandableList/{drillDownLevelId}".matchesRouteIgnoringQuery(route)) {
        moduleViewModel.expandableViewCurrentRoute.value = route
        assetItemListViewNavigator.navigate(route)
    } else {
        onNavigate(route)
    }
}

/**
 * The map legend is shown as split content rather than a bottom sheet, so that branch returns
 * early. Identify features content first resets the bottom sheet navigator to the expandable list,
 * popping up to the first entry. It then falls through to ShowBottomSheet like any other content.
 */
private fun handleBottomSheetContent(
    bottomSheetNavigator: Navigator,
    moduleViewModel: ModuleViewModel,
    bottomSheetContent: BottomSheetContent
) {
    if (bottomSheetContent is BottomSheetContent.IdentifyFeaturesContent) {
        bottomSheetNavigator.navigate(
            "/expandableList/{drillDownLevelId}",
            NavOptions(popUpTo = PopUpTo.First())
        )
    } else if (bottomSheetContent is BottomSheetContent.MapLegendBottomSheetContent) {
        moduleViewModel.raiseEvent(
            ModuleViewEvents.SetModuleSplitContent(
                ModuleSplitContent.MapLegend
            )
        )
        return
    }
    moduleViewModel.raiseEvent(
        ModuleViewEvents.ShowBottomSheet(bottomSheetContent)
    )
}
