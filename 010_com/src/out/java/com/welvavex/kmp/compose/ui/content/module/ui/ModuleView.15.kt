package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.ScaffoldState
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
import com.welvavex.data.repository.util.Duration
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.barcode.BarcodePermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.showSingleButtonDialog
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.Navigator

/**
 * Content of the module screen: the filter bar, the navigation host, the prompt and the
 * dialogs shown over the module view.
 */
@Composable
private fun ModuleViewScaffoldContent(
   moduleViewModel: ModuleViewModel,
   scope: CoroutineScope,
   scaffoldState: ScaffoldState,
   snackBarDelegate: SnackbarDelegate,
   bottomBarNavigator: Navigator,
   initialRoute: String?,
   isCompactScreen: Boolean,
   topAppBarUiState: State<ModuleViewUiState>,
   state: State<ModuleViewUiState>,
   documentsUiState: State<DocumentsUiState>,
   mapViewModel: MapViewModel,
   bottomSheetNavigator: Navigator,
   domainItemLazyGridState: LazyGridState,
   onNavigateForResult: (location: String, domainItemId: String?) -> Unit,
   assetItemListViewNavigator: Navigator,
   onNavigate: (route: String) -> Unit,
   onLogout: () -> Unit,
   syncProgressViewState: State<SyncProgressViewState>,
   showBarcodeNotAvailableDialog: MutableState<Boolean>,
   filterNeedsConnectionDialog: MutableState<Boolean>,
   syncAlreadyInProgressDialog: MutableState<Boolean>,
   actionNeedsConnectionDialog: MutableState<Boolean>,
   paddingValues: PaddingValues,
) {
    // Only the bottom inset from the scaffold is applied; the top is left to the content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = paddingValues.calculateBottomPadding()),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val selectedTopBarTab = topAppBarUiState.value.tabs.firstOrNull { it.isSelected }
            // The filter bar needs three things at once: a tab index at or before MAP, the
            // activities tab selected in the top bar, and activity content in the split view. If
            // no top-bar tab is selected, the id comparison is against null and the bar is hidden.
            if (state.value.selectedTabIndex <= ModuleViewScreens.MAP.ordinal &&
                selectedTopBarTab?.id == TobBarTab.ACTIVITIES.id &&
                state.value.moduleSplitContent == ModuleSplitContent.ActivityView
            ) {
                AllFilterBar(moduleViewModel = moduleViewModel, selectedTabIndex = state.value.selectedTabIndex)
            }

            // A snackbar is shown only for a non-null, non-empty message. The dismiss listener is
            // set first, so closing the snackbar raises DismissSnackbar.
            documentsUiState.value.snackbarState?.let { snackbarState ->
                if (snackbarState.message.isNullOrEmpty().not()) {
                    // We need to show a snackbar.
                    snackBarDelegate.setOnSnackbarDismiss { moduleViewModel.raiseEvent(ModuleViewEvents.DismissSnackbar) }
                    // A missing snackbar type falls back to SUCCESS.
                    snackBarDelegate.showSnackbar(
                        content = snackbarState.message!!,
                        snackbarType = snackbarState.type ?: SnackbarType.SUCCESS,
                        showIcon = snackbarState.showIcon,
                        duration = when (snackbarState.duration) {
                            Duration.LONG -> SnackbarDuration.Long
                            Duration.SHORT -> SnackbarDuration.Short
                            Duration.INDEFINITE -> SnackbarDuration.Indefinite
                        },
                    )
                }
            }

            // With no explicit initial route, compact screens and the all-projects selection start
            // on the activity view. Every other case starts on the split-view route pattern given
            // as a literal.
            NavHost(
                navigator = bottomBarNavigator,
                initialRoute = initialRoute
                    ?: if (isCompactScreen || moduleViewModel.isAllProjectsSelected()) {
                        "/activity-view"
                    } else {
                        "/module-split-view/{domainItemId}?"
                    },
            ) {
                scene(
                    route = DASHBOARD_VIEW_ROUTE
                        .replace("{$MODULE_KEY}", moduleViewModel.getModuleLabel())
                        .replace("{$PROJECTSS_KEY}", moduleViewModel.getSelectedProjectLabel()),
                ) {
                    DashboardViewContent(
                        moduleViewModel = moduleViewModel,
                    )
                }
                scene(route = INBOX_ROUTE) {
                    InboxViewContent(
                        moduleViewModel = moduleViewModel,
                        tabUiState = topAppBarUiState.value.tabs,
                    )
                }
                scene(route = FORMS_ROUTE) {
                    FormsViewContent(
                        moduleViewModel = moduleViewModel,
                        bottomSheetNavigator = bottomSheetNavigator,
                    )
                }
                scene(route = MAP_ROUTE) {
                    MapViewContent(
                        viewModel = mapViewModel,
                        bottomSheetNavigator = bottomSheetNavigator,
                    )
                }
                scene(route = MAP_ASSET_LIST_ROUTE) {
                    AssetItemListViewContent(
                        domainItemLazyGridState = domainItemLazyGridState,
                        viewModel = mapViewModel,
                        onNavigate = onNavigateForResult,
                        bottomSheetNavigator = assetItemListViewNavigator,
                    )
                }
                scene(route = OTHER_ROUTE) {
                    OptionsView(
                        onNavigate = onNavigate,
                        onLogout = onLogout,
                        tabUiState = topAppBarUiState.value.tabs,
                    )
                }
                scene(route = USER_ACCOUNT_OPTIONS_ROUTE) {
                    // Extract userId from route if present
                    // Route format: USER_ACCOUNT_OPTIONS_ROUTE/{$ARG_ACCOUNT_ID}
                    val userId = it.pathMap[ARG_ACCOUNT_ID]

                    UserAccountView(
                        moduleViewModel = moduleViewModel,
                        onLogout = onLogout,
                        tabUiState = topAppBarUiState.value.tabs,
                        userId = userId,
                    )
                }
                // The route is built from the current module label, project label and selected
                // item id. A null selected item becomes an empty segment.
                scene(
                    route = ACTIVITY_VIEW_ROUTE
                        .replace("{$MODULE_KEY}", moduleViewModel.getModuleLabel())
                        .replace("{$PROJECTSS_KEY}", moduleViewModel.getSelectedProjectLabel())
                        .replace("{$ACTIVITYS_KEY}", state.value.selectedProjectItemId?.id.orEmpty()),
                ) {
                    ActivitiesViewContent(
                        moduleViewModel = moduleViewModel,
                        activityId = it.pathMap[ARG_ACTIVITY_ID],
                        bottomSheetNavigator = bottomSheetNavigator,
                    )
                }
                scene(route = DOCUMENTS_ROUTE) {
                    DocumentsViewContent(
                        moduleViewModel = moduleViewModel,
                        topAppBarUiState = topAppBarUiState.value,
                        bottomSheetNavigator = bottomSheetNavigator,
                    )
                }
                scene(route = BARCODE_ROUTE) {
                    BarcodeViewContent(
                        moduleViewModel = moduleViewModel,
                        topAppBarUiState = topAppBarUiState.value,
                        bottomSheetNavigator = bottomSheetNavigator,
                    )
                }
                // Same substitution as the activity route, except the selected item id fills the
                // domain item key. It is empty when nothing is selected.
                scene(
                    route = MODULE_SPLIT_VIEW_ROUTE
                        .replace("{$MODULE_KEY}", moduleViewModel.getModuleLabel())
                        .replace("{$PROJECTSS_KEY}", moduleViewModel.getSelectedProjectLabel())
                        .replace("{$DOMAIN_ITEM_KEY}", state.value.selectedProjectItemId?.id.orEmpty()),
                ) {
                    // Extract domainItemId from route if present
                    AllProjectsViewContent(moduleViewModel = moduleViewModel, domainItemId = it.path<String>(DOMAIN_ITEM_KEY))
                }
            }
        }

        // Check for prompts if needed
        if (state.value.showPrompt) {
            // Prompt gets the enclosing Box scope, and it comes after the Column, so it draws over
            // the filter bar and navigation host.
            Prompt(
                scope = this,
                scaffoldState = scaffoldState,
                viewModel = moduleViewModel,
                state = state.value,
            )
        }
    }

    // These states come straight from the view model and drive the permission prompts and the
    // locked-folder dialog below.
    val docsState by moduleViewModel.documentsUiState.collectAsState()
    val barcodeState by moduleViewModel.barcodeUiState.collectAsState()

    // Show our progress dialogs if necessary.
    if (syncProgressViewState.value.showProgressDialog) {
        // Cancelling the sync progress dialog raises SyncCancelled. The third argument is the
        // completion percentage shown in the dialog.
        ShowProgressDialog(
            syncProgressViewState.value.message,
            { moduleViewModel.raiseEvent(ModuleViewEvents.SyncCancelled) },
            syncProgressViewState.value.percentComplete,
        )
    }

    // This progress dialog has no cancel button. It is independent of the sync dialog, so both can
    // be shown at once.
    if (state.value.showProgressDialog) {
        ShowProgressDialog(state.value.progressMessage, showCancelButton = false)
    }

    // Documents permissions
    PermissionsPrompts(
        state = docsState,
        delegate = moduleViewModel.documentsFileDelegate,
        coroutineScope = scope,
        onStateChange = { newState ->
            moduleViewModel.raiseEvent(
                ModuleViewEvents.DocumentPermissionStateChanged(
                    triggerUpload = newState.triggerUploadDocument,
                    triggerScan = newState.triggerScanDocument,
                ),
            )
        },
    )

    // Barcode permissions
    BarcodePermissionsPrompts(
        state = barcodeState,
        delegate = moduleViewModel.barcodeDelegate,
        coroutineScope = scope,
        onStateChange = { newState ->
            moduleViewModel.raiseEvent(ModuleViewEvents.BarcodePermissionStateChanged(scanError = newState.scanError))
        },
    )

    // Locked folder tapped dialog
    if (docsState.showLockedFolderTappedDialog) {
        // Its only button or a dismissal raises DismissLockedFolderDialog; the view model owns the
        // flag that shows it.
        showSingleButtonDialog(
            title = text(SharedRes.strings.locked_folder_dialog_title),
            message = text(SharedRes.strings.locked_folder_dialog_message),
            buttonText = text(SharedRes.strings.settings_dialog_ok),
            onDismiss = { moduleViewModel.raiseEvent(ModuleViewEvents.DismissLockedFolderDialog) },
        )
    }

    // Barcode not available dialog
    if (showBarcodeNotAvailableDialog.value) {
        // The caller owns this flag. Back press or a tap outside sets it to false, which removes
        // the dialog on the next composition.
        Dialog(
            onDismissRequest = { showBarcodeNotAvailableDialog.value = false },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
            ),
        ) {
            Surface {
            }
        }
    }

    if (filterNeedsConnectionDialog.value) {
        // Dismissal only clears the caller's flag; nothing is sent to the view model.
        Dialog(
            onDismissRequest = { filterNeedsConnectionDialog.value = false },
        ) {
            Surface {
            }
        }
    }

    if (syncAlreadyInProgressDialog.value) {
        Dialog(onDismissRequest = { syncAlreadyInProgressDialog.value = false }) {
            Surface {
            }
        }
    }

    if (actionNeedsConnectionDialog.value) {
        Dialog(
            onDismissRequest = { actionNeedsConnectionDialog.value = false },
        ) {
            Surface {
            }
        }
    }
}
