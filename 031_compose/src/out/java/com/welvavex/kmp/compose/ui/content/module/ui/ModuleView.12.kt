/*
 * Builds pieces of a module screen in Compose: two surfaces that host dialog content, the bottom
 * tab bar and the floating action button. The bar and the button read the ModuleViewModel, a
 * ModuleViewState held in State, and the documents state, so they recompose when those change. Tab
 * picks go back through selectModuleTab. Button clicks raise FabClickEvent on the view model, and
 * document upload actions go to onDocumentAddAction with the navigation callbacks. Two helpers
 * return the current value held by a State.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.data.GlobalState
import com.welvavex.kmp.compose.OnScreenKeyboard
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsUploadFAB
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import kotlinx.coroutines.CoroutineScope

@Composable
private fun BarcodeNotAvailableSurface(showBarcodeNotAvailableDialog: MutableState<Boolean>) {
    // Surface gives the dialog content the material background and content colour.
    Surface {
        barcodeNotAvailableContent(showBarcodeNotAvailableDialog)
    }
}

@Composable
private fun ModuleViewModelDialogSurface(moduleViewModel: ModuleViewModel) {
    Surface {
        ModuleViewModelDialogContent(moduleViewModel)
    }
}

@Composable
private fun ModuleBottomBar(
    moduleViewModel: ModuleViewModel,
    appName: String,
    isCompactScreen: Boolean,
    state: State<ModuleViewState>,
) {
    // The whole bar, including both flow collections, is skipped while all projects are selected,
    // so changing that selection starts or drops those collections.
    if (!moduleViewModel.isAllProjectsSelected()) {
        val documentsUiState by moduleViewModel.documentsUiState.collectAsState()
        val keyboardVisible by OnScreenKeyboard.keyboardState.collectAsState()
        // The bottom bar is hidden while the on-screen keyboard is shown on Windows
        val hideBottomBar by remember(keyboardVisible) { derivedStateOf { isWindows() && keyboardVisible } }
        if (!hideBottomBar) {
            // The fourth argument is true on any tab other than index 3, and on tab 3 only while
            // the documents view is at its root folder. For example, tab 3 inside a subfolder
            // gives false. The tab callback is remembered per view model, so it keeps its identity
            // across recompositions.
            BottomBarView(
                appName,
                state.value.selectedTabIndex,
                isCompactScreen,
                state.value.selectedTabIndex != 3 || documentsUiState.isRootFolder,
                moduleViewModel.uiState.value.isDocumentsSupported,
                state.value.showSplitScreenOnTablet,
                remember(moduleViewModel) { { index: Int -> selectModuleTab(moduleViewModel, index) } },
            )
        }
    }
}

@Composable
private fun ModuleFloatingActionButton(
    moduleViewModel: ModuleViewModel,
    scope: CoroutineScope,
    onNavigateForResult: (String, String) -> Unit,
    onNavigate: (String) -> Unit,
    state: State<ModuleViewState>,
    documentsUiState: State<DocumentsState>,
) {
    // Branches are checked in order, so at most one button shows. Domain item creation wins when
    // it is allowed and the tab comes before MAP. Asset classification then raises the same event
    // under a different test tag. Otherwise only the documents tab can show an upload button.
    if (moduleViewModel.canAddDomainItem() &&
        state.value.selectedTabIndex < ModuleViewScreens.MAP.ordinal
    ) {
        ModusFloatingActionIconButton(
            Icons.Filled.Add,
            modifier = Modifier.kmpTestTag("domainItemCreateButton"),
            onClick = remember(moduleViewModel) {
                { moduleViewModel.raiseEvent(ModuleViewEvents.FabClickEvent) }
            },
        )
    } else if (GlobalState.isAssetClassification()) {
        ModusFloatingActionIconButton(
            Icons.Filled.Add,
            modifier = Modifier.kmpTestTag("assetCreateButton"),
            onClick = remember(moduleViewModel) {
                { moduleViewModel.raiseEvent(ModuleViewEvents.FabClickEvent) }
            },
        )
    } else if (state.value.selectedTabIndex == ModuleViewScreens.DOCUMENTS.ordinal) {
        // On the documents tab, no button is shown unless canUpload is true.
        if (documentsUiState.value.canUpload) {
            DocumentsUploadFAB(
                isExtended = false,
                onAddAction = remember(scope, onNavigateForResult, moduleViewModel, onNavigate) {
                    { action: DocumentAddAction ->
                        onDocumentAddAction(scope, moduleViewModel, onNavigateForResult, onNavigate, action)
                    }
                },
            )
        }
    }
}

/**
 * Reads the current documents state from its delegate.
 */
private fun documentUiStateValue(documentsUiState: State<DocumentsState>): DocumentsState {
    // Reading value during composition makes the caller recompose when this state changes.
    return documentsUiState.value
}

/**
 * Reads the current barcode state from its delegate.
 */
private fun barcodeUiStateValue(barcodeUiState: State<BarcodeState>): BarcodeState {
    return barcodeUiState.value
}
