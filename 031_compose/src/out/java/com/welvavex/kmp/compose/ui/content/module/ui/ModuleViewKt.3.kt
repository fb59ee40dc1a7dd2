/*
 * Binds each route of the module navigation graph to its screen content and sends screen events
 * back to the view models. The RouteBuilder extension maps five route paths to composable
 * functions and passes each one only the view models, navigators and callbacks it needs. The
 * documents route collects the module view model's documents state as Compose state and sends
 * folder, file and file-action choices back to that view model. The settings route tears down the
 * map view model before it calls the logout callback. Two plain helpers push a non-null documents
 * or barcode state into the module view model.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.kmp.util.info
import kotlin.jvm.internal.Ref
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.RouteBuilder

// Registers the destinations of the module navigation graph.
private fun RouteBuilder.ModuleViewLambda27_0_1_2_0_0_2(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    selectedTopBarTab: Ref.ObjectRef<*>,
    bottomSheetNavigator: Navigator,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult: (Any?, Any?) -> Unit,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    topAppBarUiState: State<*>,
    state: State<*>,
    windowSizeClass: WindowSizeClass,
    onLogout: () -> Unit
) {
    // The trailing ? makes domainItemId optional, so this route also matches a path with no id.
    scene("/module-split-view/{domainItemId}?") {
        // The BackStackEntry it is passed last because it carries the route's path arguments.
        ModuleViewLambda27_0_1_2_0_0_2_0(moduleViewModel, mapViewModel, selectedTopBarTab, bottomSheetNavigator, domainItemLazyGridState, onNavigateForResult, assetItemListViewNavigator, onNavigate, topAppBarUiState, state, it)
    }
    scene("/activity-view") {
        ModuleViewLambda27_0_1_2_0_0_2_1(moduleViewModel, mapViewModel, selectedTopBarTab, domainItemLazyGridState, onNavigateForResult, assetItemListViewNavigator, onNavigate, topAppBarUiState, state, it)
    }
    scene("/map-view/{domainItemId}?") {
        ModuleViewLambda27_0_1_2_0_0_2_2(moduleViewModel, mapViewModel, bottomSheetNavigator, onNavigate, onNavigateForResult, it)
    }
    scene("/documents-view") {
        ModuleViewLambda27_0_1_2_0_0_2_3(moduleViewModel, it)
    }
    scene("/settings") {
        ModuleViewLambda27_0_1_2_0_0_2_4(windowSizeClass, mapViewModel, onLogout, onNavigate, it)
    }
}

@Composable
private fun ModuleViewLambda27_0_1_2_0_0_2_3(moduleViewModel: ModuleViewModel, it: BackStackEntry) {
    // collectAsState recomposes this scene each time documentsUiState emits a new value.
    val documentsUiState = moduleViewModel.documentsUiState.collectAsState()
    val state = ModuleViewLambda27_0_1_2_0_0_2_3_0(documentsUiState)
    // Each callback is remembered with moduleViewModel as its key, so the same lambda lasts across
    // recompositions and is rebuilt only when the view model changes.
    DocumentsView.Content(
        state = state,
        onFolderSelected = remember(moduleViewModel) { { folder: Folder -> ModuleViewLambda27_0_1_2_0_0_2_3_1_0(moduleViewModel, folder) } },
        onFileSelected = remember(moduleViewModel) { { file: File -> ModuleViewLambda27_0_1_2_0_0_2_3_2_0(moduleViewModel, file) } },
        onFileAction = remember(moduleViewModel) { { file: File -> ModuleViewLambda27_0_1_2_0_0_2_3_3_0(moduleViewModel, file) } }
    )
}

@Composable
private fun ModuleViewLambda27_0_1_2_0_0_2_4(windowSizeClass: WindowSizeClass, mapViewModel: MapViewModel, onLogout: () -> Unit, onNavigate: (String) -> Unit, it: BackStackEntry) {
    SettingsScreen.Content(
        windowSizeClass = windowSizeClass,
        onBackPress = remember { {} },
        onLogout = remember(mapViewModel, onLogout) {
            {
                info("SettingsScreen: onLogout called from ModuleView")
                // The map view model is cleared and then closed before onLogout runs, so the
                // caller's logout happens after the map teardown.
                mapViewModel.clear()
                mapViewModel.close()
                onLogout()
            }
        },
        onNavigateToAppChooser = remember(onNavigate) { { onNavigate("/app-chooser") } },
        onNavigate = onNavigate
    )
}

private fun ModuleViewLambda27_0_1_2_4_0(moduleViewModel: ModuleViewModel, state: DocumentsState?) {
    // A null state is skipped, and the view model's current documents state is kept.
    state?.let { moduleViewModel.updateDocumentsUiState(it) }
}

private fun ModuleViewLambda27_0_1_2_5_0(moduleViewModel: ModuleViewModel, state: BarcodeState?) {
    // A null barcode state is skipped in the same way, with no update call.
    state?.let { moduleViewModel.updateBarcodeUiState(it) }
}
