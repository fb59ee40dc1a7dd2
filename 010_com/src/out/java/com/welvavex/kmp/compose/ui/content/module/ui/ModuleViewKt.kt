package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import kotlin.jvm.internal.Ref
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.path

@Composable
private fun ModuleViewScreen(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    selectedTopBarTab: Ref.ObjectRef<DisplayGroupsDisplayItem?>,
    bottomSheetNavigator: Navigator,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult: (data: String, flag: Any) -> Unit,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    topAppBarUiState: State<TopAppBarUiState>,
    backStackEntry: BackStackEntry,
) {
    val domainItemId = backStackEntry.path<Long>("domainItemId")
    // Each collected state is read through its value below, so any emission from these flows
    // recomposes this screen with the new values.
    val stateViewState = moduleViewModel.listUiState.collectAsState()
    val uiState = moduleViewModel.uiState.collectAsState()
    val baseMapGroupListState = mapViewModel.canCreateDomainItemFromGIS.collectAsState()
    // Hands the currently selected top bar tab back to the enclosing view.
    selectedTopBarTab.element = topAppBarUiState.value.tabs.firstOrNull { it.isSelected }

    val assetListViewState = moduleViewModel.assetListUiState.collectAsState()

    val savedQueryAssetListUiState = moduleViewModel.savedQueryAssetListUiState.collectAsState()
    // When the top bar has no selected tab, the activities tab id is passed as the selected item.
    // The callbacks below are wrapped in remember so the same lambda instances survive
    // recomposition until their keys change.
    ModuleSplitView.SplitViewComposable(
        viewModel = moduleViewModel,
        uiState = uiState.value,
        stateViewState = stateViewState.value,
        assetListViewState = assetListViewState.value,
        savedQueryAssetListUiState = savedQueryAssetListUiState.value,
        identifyFeaturesHelper = moduleViewModel.identifyFeaturesHelper,
        mapEnabled = mapEnabled(uiState.value, moduleViewModel),
        onDomainItemSelected = remember(moduleViewModel) {{
            moduleViewModel.raiseEvent(ModuleViewEvents.DomainItemListSelectEvent(it.domainItemId))
        }},
        onDomainItemIdChanged = remember(moduleViewModel) {{ id: Long ->
            changeDomainItemId(moduleViewModel, id)
        }},
        reset = remember(moduleViewModel) {{moduleViewModel.reset()}},
        redirectTo3D = remember(moduleViewModel) {{
            moduleViewModel.raiseEvent(ModuleViewEvents.View3dModelsEvent())
        }},
        domainItemId = domainItemId,
        mapViewModel = mapViewModel,
        onNavigate = remember(bottomSheetNavigator, moduleViewModel) {{
            openBottomSheetContent(bottomSheetNavigator, moduleViewModel, it)
        }},
        domainItemLazyGridState = domainItemLazyGridState,
        onNavigateForResult = onNavigateForResult,
        onHistoryTabListItemSelected = remember(moduleViewModel) {{
            // The history tab is made current before the event is raised, so whatever handles
            // HistoryTabListItemSelectEvent already sees the history tab selected.
            moduleViewModel.current = moduleViewModel.findTab(TobBarTab.HISTORY)
            moduleViewModel.raiseEvent(ModuleViewEvents.HistoryTabListItemSelectEvent(it.eventId))
        }},
        topAppBarOnItemSelected = remember(moduleViewModel, assetItemListViewNavigator, onNavigate) {{
            // The remember keys include onNavigate and the navigator, so a new callback from the
            // caller replaces the captured one rather than a stale lambda being kept.
            navigateAssetTab(moduleViewModel, assetItemListViewNavigator, onNavigate, it)
        }},
        selectedTopBarItemId = topAppBarUiState.value.selectedTab ?: TobBarTab.ACTIVITIES.id,
        assetListNavigator = assetItemListViewNavigator,
        showAddBaseMap = baseMapGroupListState.value,
    )
}
