package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.RouteBuilder

// Registers the module's navigation scenes on the NavHost route builder.
private fun moduleViewRoutes(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    selectedTopBarTab: String,
    bottomSheetNavigator: Navigator,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult: (String, (Any?) -> Unit) -> Unit,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    topAppBarUiState: State<TopAppBarUiState>,
    moduleUiState: State<ModuleUiState>,
    onLogout: () -> Unit,
    navHost: RouteBuilder
) {
   navHost.scene(
        route = "/module-split-view/{domainItemId}?",
    ) {
        // The trailing "?" makes this segment optional, so domainItemId is null when the route is
        // opened without an id.
        val domainItemId = it.path<String>("domainItemId")
            // Reading topAppBarUiState.value here, inside the scene, ties recomposition of this
            // scene to top bar state changes.
            ModuleViewSplitScreen(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            domainItemId = domainItemId,
            selectedTopBarTab = selectedTopBarTab,
            bottomSheetNavigator = bottomSheetNavigator,
            gridState = domainItemLazyGridState,
            onNavigateForResult = onNavigateForResult,
            itemListViewNavigator = assetItemListViewNavigator,
            onNavigate = onNavigate,
            topAppBarUiState = topAppBarUiState.value,
        )
    }
    navHost.scene(
        route ="/activity-view",
    ) {
        // This scene gets the same LazyGridState as the split view, so both share one grid scroll
        // position.
        ModuleViewActivityScreen(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            selectedTopBarTab = selectedTopBarTab,
            gridState = domainItemLazyGridState,
            onNavigateForResult = onNavigateForResult,
            itemListViewNavigator = assetItemListViewNavigator,
            onNavigate = onNavigate,
            topAppBarUiState = topAppBarUiState.value,
            moduleUiState = moduleUiState.value,
        )
    }
    navHost.scene(
        route ="/map-view/{domainItemId}?",
    ){
        // Null when no id follows "/map-view/", as the segment is optional.
        val domainItemId = it.path<String>("domainItemId")
        ModuleViewMapScreen(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            domainItemId = domainItemId,
            bottomSheetNavigator = bottomSheetNavigator,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
        )
    }
    navHost.scene(
        route = "/documents-view",
    ){
        ModuleViewDocumentsScreen(
            moduleViewModel = moduleViewModel,
        ) }
    navHost.scene(
        route = "/settings"
    ) {
        ModuleViewSettingsScreen(
            mapViewModel = mapViewModel,
            onLogout = onLogout,
            onNavigate = onNavigate,
        )
    }
}

/**
 * Reading .value inside composition subscribes the caller to later changes of this state.
 */
private fun readDocumentsUiState(documentsUiState: State<DocumentsState>): DocumentsState =
    documentsUiState.value

private fun readBarcodeUiState(barcodeUiState: State<BarcodeState>): BarcodeState =
    barcodeUiState.value

// Forwards a non-null documents state to the view model.
private fun onDocumentsStateChanged(moduleViewModel: ModuleViewModel, state: DocumentsState?) {
    // A null state is ignored, so the view model keeps its previous documents state.
    state?.let { moduleViewModel.updateDocumentsUiState(it) }
}

// Forwards a non-null barcode state to the view model.
private fun onBarcodeStateChanged(moduleViewModel: ModuleViewModel, state: BarcodeState?) {
    // A null state is ignored, so the view model keeps its previous barcode state.
    state?.let { moduleViewModel.updateBarcodeUiState(it) }
}
