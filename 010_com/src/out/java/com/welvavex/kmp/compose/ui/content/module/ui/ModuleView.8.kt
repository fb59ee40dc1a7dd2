package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.GlobalState
import com.welvavex.kmp.compose.OnScreenKeyboard
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsUploadFAB
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

@Composable
private fun AnimatedVisibilityScope.AnimatedModuleViewContent(
    moduleViewModel: ModuleViewModel,
    bottomBarNavigator: Navigator,
    mapViewModel: MapViewModel,
    state: State<ModuleViewState>
) {
    val topBarState = moduleViewModel.topAppBarUiState.collectAsState()
    val documentsState = moduleViewModel.documentsUiState.collectAsState()
    // Before the navigator emits, the split-view route is used, so the destination is never null
    // on the first frame; afterwards it is null when there is no current entry.
    val currentDestination by bottomBarNavigator.currentEntry.map { it?.route?.route }.collectAsState("/module-split-view/{domainItemId}?")

    // Keyed on Unit, so the effect runs once when this content enters composition and is not
    // restarted on recomposition.
    LaunchedEffect(Unit) {
        moduleViewEffect(mapViewModel, moduleViewModel)
    }
    Surface(
        shadowElevation = 4.dp
    ) {
        moduleViewContent(
            moduleViewModel,
            mapViewModel,
            state,
            topBarState,
            documentsState,
            currentDestination
        )
    }
}

@Composable
private fun BottomBarSlot(
    moduleViewModel: ModuleViewModel,
    appName: String,
    isCompactScreen: Boolean,
    state: State<ModuleViewState>
) {
    // With all projects selected, nothing is rendered in this slot.
    if (!moduleViewModel.isAllProjectsSelected()) {
        val documentsState = moduleViewModel.documentsUiState.collectAsState()
        // Check if the onscreen keyboard is visible
        val onscreenKeyboardVisible = OnScreenKeyboard.keyboardState.collectAsState()
        // The bottom bar is hidden only on Windows while the onscreen keyboard is visible.
        val hideBottomBar by derivedStateOf {
            isWindows() && onscreenKeyboardVisible.value
        }

        if (!hideBottomBar) {
            // Switching tabs is disabled while tab index 3 is selected, unless the documents view
            // is at its root folder.
            BottomBarView(
                appName,
                state.value.selectedTabIndex,
                isCompactScreen,
                selectionEnabled = (state.value.selectedTabIndex != 3 || documentsState.value.isRootFolder),
                isDocumentsSupported = (moduleViewModel.uiState.value as ModuleViewState).isDocumentsSupported,
                onTabSelected = { raiseTabSelected(moduleViewModel, it) }
            )
        }
    }
}

private fun raiseTabSelected(moduleViewModel: ModuleViewModel, it: Int) {
    moduleViewModel.raiseEvent(ModuleViewEvents.TabSelected(it))
}

@Composable
private fun FloatingActionSlot(
    moduleViewModel: ModuleViewModel,
    scope: CoroutineScope,
    onNavigateForResult: (route: String, onResult: (Boolean) -> Unit) -> Unit,
    onNavigate: (route: String) -> Unit,
    state: State<ModuleViewState>,
    documentsState: State<DocumentsState>
) {
    // Tabs whose ordinal is below MAP get the domain-item button. This branch is checked first, so
    // it wins over the asset-classification button.
    if (moduleViewModel.canAddDomainItem() && state.value.selectedTabIndex < ModuleViewScreens.MAP.ordinal) {
        ModusFloatingActionIconButton(
            icon = Icons.Filled.Add,
            modifier = Modifier.kmpTestTag("domainItemCreateButton"),
            onClick = { moduleViewModel.raiseEvent(ModuleViewEvents.FabClickEvent) })
    } else if (GlobalState.isAssetClassification()) {
        // Reached on any tab, including MAP and DOCUMENTS, whenever the domain-item branch fails
        // and asset classification is active.
        ModusFloatingActionIconButton(
            icon = Icons.Filled.Add,
            modifier = Modifier.kmpTestTag("assetCreateButton"),
            onClick = { moduleViewModel.raiseEvent(ModuleViewEvents.FabClickEvent) })
    } else if (state.value.selectedTabIndex == ModuleViewScreens.DOCUMENTS.ordinal) {
        // On the documents tab no button is shown at all unless uploading is allowed.
        if (documentsState.value.canUpload) {
            DocumentsUploadFAB(isExtended = false, onAction = { action ->
                handleDocumentAddAction(scope, moduleViewModel, onNavigateForResult, onNavigate, action)
            })
        }
    }
}

private fun handleDocumentAddAction(
    scope: CoroutineScope,
    moduleViewModel: ModuleViewModel,
    onNavigateForResult: (route: String, onResult: (Boolean) -> Unit) -> Unit,
    onNavigate: (route: String) -> Unit,
    action: DocumentAddAction
) {
    // Only markup map is handled here, by launching navigation in the given scope. Every other
    // action goes to the view model as an event.
    if (action == DocumentAddAction.MARKUP_MAP) {
        scope.launch {
            navigateToMarkupMap(onNavigateForResult, moduleViewModel, onNavigate)
        }
    } else {
        // Delegate to ModuleViewModel
        moduleViewModel.raiseEvent(ModuleViewEvents.DocumentUploadAction(action))
    }
}
