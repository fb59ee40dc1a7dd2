/*
 * Builds the body of the module screen inside a scaffold and shows the module-level dialogs and
 * prompts. A Box holds a Column with an optional filter bar, a snackbar trigger and the bottom-bar
 * NavHost, and a name prompt is drawn on top of that column. After the Box, each dialog is
 * composed from its own state flag. User actions go back to ModuleViewModel through raiseEvent or
 * its update methods rather than changing those flags here. The one exception is
 * showBarcodeNotAvailableDialog, a MutableState that is cleared in place. AllFilterBar animates
 * between a list-only filter row and the full row, and Prompt checks each entered name against an
 * exclusion list.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.ScaffoldState
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.util.Duration
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.modus.ModusDialog
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.barcode.BarcodePermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.showSingleButtonDialog
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.Navigator

/**
 * Scaffold content of the module view: filter bar, snackbar handling, the bottom bar navigation host,
 * the prompt overlay and all module level dialogs.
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
    topAppBarUiState: State<TopAppBarUiState>,
    state: State<ModuleViewState>,
    moduleDocumentsUiState: State<DocumentsState>,
    mapViewModel: MapViewModel,
    bottomSheetNavigator: Navigator,
    domainItemLazyGridState: LazyGridState,
    onNavigateForResult: (String, (Any?) -> Unit) -> Unit,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    windowSizeClass: WindowSizeClass,
    onLogout: () -> Unit,
    syncProgressViewState: State<SyncProgressState>,
    showBarcodeNotAvailableDialog: MutableState<Boolean>,
    filterNeedsConnectionDialog: State<Boolean>,
    sortByDistanceUnavailableDialog: State<Boolean>,
    syncAlreadyInProgressDialog: State<Boolean>,
    actionNeedsConnectionDialog: State<Boolean>,
    paddingValues: PaddingValues,
) {
    // Only the bottom inset of paddingValues is applied; the top, start and end insets are
    // ignored. The Box also gives Prompt its BoxScope receiver.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = paddingValues.calculateBottomPadding())
    ) {
        Column {
            // Null when no tab is selected. A null value fails the filter-bar check below and is
            // passed as-is to moduleViewRoutes.
            val selectedTopBarTab = topAppBarUiState.value.tabs.firstOrNull { it.isSelected }

            // All three conditions must hold. The selected tab index must not come after MAP in
            // ModuleViewScreens, the selected top tab must have the ACTIVITIES id, and the split
            // content must be ActivityView.
            if (state.value.selectedTabIndex <= ModuleViewScreens.MAP.ordinal &&
                selectedTopBarTab?.id == TobBarTab.ACTIVITIES.id &&
                state.value.moduleSplitContent == ModuleSplitContent.ActivityView
            ) {
                AllFilterBar(moduleViewModel, state.value.selectedTabIndex)
            }

            // This runs on every recomposition while the documents state holds a non-empty
            // message. The dismiss callback is set first so that closing the snackbar raises
            // DismissSnackbar.
            val snackbarState = moduleDocumentsUiState.value.snackbarState
            if (snackbarState != null && !snackbarState.message.isNullOrEmpty()) {
                snackBarDelegate.onSnackbarDismiss = {
                    moduleViewModel.raiseEvent(ModuleViewEvents.DismissSnackbar)
                }
                // The when is exhaustive over Duration with no else branch, so adding a Duration
                // constant makes this stop compiling until it is mapped.
                val material3Duration = when (snackbarState.duration) {
                    Duration.INDEFINITE -> SnackbarDuration.Indefinite
                    Duration.LONG -> SnackbarDuration.Long
                    Duration.SHORT -> SnackbarDuration.Short
                }
                // The !! depends on the isNullOrEmpty check above. A null snackbar type falls back
                // to SUCCESS.
                snackBarDelegate.showSnackbar(
                    message = snackbarState.message!!,
                    type = snackbarState.type ?: SnackbarType.SUCCESS,
                    showIcon = snackbarState.showIcon,
                    duration = material3Duration,
                )
            }

            // The route passed in as initialRoute wins when it is not null. Otherwise a
            // non-compact screen with a specific project selected starts on the split-view route
            // with its domainItemId placeholder. Any other case, for example any compact screen,
            // starts on "/activity-view".
            NavHost(
                navigator = bottomBarNavigator,
                initialRoute = initialRoute
                    ?: if (!isCompactScreen && !moduleViewModel.isAllProjectsSelected()) {
                        "/module-split-view/{domainItemId}?"
                    } else {
                        "/activity-view"
                    },
            ) {
                // The same selectedTopBarTab that decides the filter bar is handed to the routes,
                // so both always see one tab selection.
                moduleViewRoutes(
                    moduleViewModel,
                    mapViewModel,
                    selectedTopBarTab,
                    bottomSheetNavigator,
                    domainItemLazyGridState,
                    onNavigateForResult,
                    assetItemListViewNavigator,
                    onNavigate,
                    topAppBarUiState,
                    state,
                    windowSizeClass,
                    onLogout,
                )
            }
        }
        // Composed after the Column in the same Box, so the prompt draws over the filter bar and
        // NavHost.
        if (state.value.showPrompt) {
            Prompt(scaffoldState, moduleViewModel, state.value)
        }
    }

    // These are collected outside the Box and feed only the permission prompts and the
    // locked-folder dialog below.
    val documentsUiState by moduleViewModel.documentsUiState.collectAsState()
    val barcodeUiState by moduleViewModel.barcodeUiState.collectAsState()

    // The sync and general progress dialogs are independent, so both can show at once. Only the
    // sync one is cancellable, which raises SyncCancelled, and only it shows percentComplete.
    if (syncProgressViewState.value.showProgressDialog) {
        ShowProgressDialog(
            syncProgressViewState.value.message,
            { moduleViewModel.raiseEvent(ModuleViewEvents.SyncCancelled) },
            syncProgressViewState.value.percentComplete,
        )
    }

    // The general progress dialog is created with cancelable = false.
    if (state.value.showProgressDialog) {
        ShowProgressDialog(state.value.progressMessage, cancelable = false)
    }

    // The prompt gets the file delegate and the coroutine scope. Any new DocumentsState it
    // produces is written back through updateDocumentsState, which closes the loop with
    // documentsUiState above.
    PermissionsPrompts(
        documentsUiState,
        moduleViewModel.documentsFileDelegate,
        scope,
        { moduleViewModel.updateDocumentsState(it) },
    )

    // The barcode prompts mirror the documents prompts, writing back through updateBarcodeState.
    BarcodePermissionsPrompts(
        barcodeUiState,
        moduleViewModel.barcodeDelegate,
        scope,
        { moduleViewModel.updateBarcodeState(it) },
    )

    // The single button of this dialog raises DismissLockedFolderDialog.
    if (documentsUiState.showLockedFolderTappedDialog) {
        showSingleButtonDialog(
            text(SharedRes.strings.locked_folder_dialog_title),
            text(SharedRes.strings.locked_folder_dialog_message),
            text(SharedRes.strings.settings_dialog_ok),
            { moduleViewModel.raiseEvent(ModuleViewEvents.DismissLockedFolderDialog) },
        )
    }

    // The two positional DialogProperties arguments set dismissOnBackPress and
    // dismissOnClickOutside to true. Both paths call onDismissRequest, which writes false to the
    // MutableState. The content receives the same state so it can close the dialog itself.
    if (showBarcodeNotAvailableDialog.value) {
        Dialog(
            onDismissRequest = { showBarcodeNotAvailableDialog.value = false },
            properties = DialogProperties(true, true),
        ) {
            BarcodeNotAvailableDialogContent(showBarcodeNotAvailableDialog)
        }
    }

    // The flag is read-only here, so dismissal goes through
    // ToggleFilterRequiresConnectionDialog(false).
    if (filterNeedsConnectionDialog.value) {
        Dialog(
            onDismissRequest = {
                moduleViewModel.raiseEvent(ModuleViewEvents.ToggleFilterRequiresConnectionDialog(false))
            },
        ) {
            FilterNeedsConnectionDialogContent(moduleViewModel)
        }
    }

    // ModusDialog is always composed and receives its visibility flag as the first argument. The
    // last argument names its dismiss button.
    ModusDialog(
        sortByDistanceUnavailableDialog.value,
        text(SharedRes.strings.er_no_location_title),
        text(SharedRes.strings.er_no_location),
        text(SharedRes.strings.dismiss),
        { moduleViewModel.raiseEvent(ModuleViewEvents.SortByDistanceUnavailableDialog(false)) },
        "sortByDistanceUnavailableDialogDismissButton",
    )

    // The dismiss lambda launches in scope because the action is a suspend function.
    ModusDialog(
        syncAlreadyInProgressDialog.value,
        text(SharedRes.strings.sync_in_progress_title),
        text(SharedRes.strings.sync_in_progress_message),
        text(SharedRes.strings.dismiss),
        { scope.launch { syncInProgressDismissAction(moduleViewModel) } },
        "syncInProgressDialogDismissButton",
    )

    ModusDialog(
        actionNeedsConnectionDialog.value,
        text(SharedRes.strings.you_are_offline),
        text(SharedRes.strings.copy_unavailable),
        text(SharedRes.strings.dismiss),
        { scope.launch { actionNeedsConnectionDismissAction(moduleViewModel) } },
        "actionNeedsConnectionDialogDismissButton",
    )
}

/**
 * The row variant is chosen from the selected tab index and the view model's split-view state.
 * AnimatedContent switches between the two variants on a single boolean.
 */
@Composable
internal fun AllFilterBar(moduleViewModel: ModuleViewModel, selectedTabIndex: Int) {
    // Sync tabs get the sync variant of the filter row.

    val isSyncScreen = when (selectedTabIndex) {
        ModuleViewScreens.ACTIVITIES_SYNC.ordinal,
        ModuleViewScreens.ASSETS_SYNC.ordinal -> true

        else -> false
    }

    // Only the list filter is shown while the supporting pane is being revealed.
    val showOnlyListFilter = moduleViewModel.shouldShowOnlyListFilter &&
        moduleViewModel.moduleSplitView.value.isOnSupportingReveal()

    // The timings are asymmetric. Toward list-only, the new row appears at once while the old one
    // fades in 140ms and shrinks in 200ms. Back to full, the old row vanishes at once while the
    // new one expands over 380ms. Its fade runs from 200ms to 320ms, so it finishes before the
    // expansion does.
    AnimatedContent(
        targetState = showOnlyListFilter,
        transitionSpec = {
            if (targetState) {
                // Pane hiding: filter bar shrinks and fades out simultaneously.
                EnterTransition.None togetherWith
                    (fadeOut(tween(140, easing = LinearEasing)) +
                        shrinkVertically(tween(200, easing = FastOutSlowInEasing), shrinkTowards = Alignment.Top))
            } else {
                // Pane revealing: filter bar re-expands from zero height and fades in after a 200ms delay.
                (expandVertically(tween(380, easing = FastOutSlowInEasing), expandFrom = Alignment.Top) +
                    fadeIn(tween(120, delayMillis = 200, easing = LinearEasing))) togetherWith
                    ExitTransition.None
            }
        },
        label = "allFilterBarVisibility",
    ) { hideFullFilter ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                // Fixed height, also when the inner row is empty.
                .height(72.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // One modifier is shared by both branches: it fills the 72dp box and insets 8dp on the
            // sides and top and 4dp at the bottom.
            val rowModifier = Modifier
                .fillMaxHeight()
                .padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 4.dp)

            // In the list-only branch, the row slides in from, and out to, one sixth of its own
            // width to the left. For example, a 600px row starts at -100px.
            when (hideFullFilter) {
                true ->
                    // List-only row slides and fades in and out.
                    AnimatedVisibility(
                        visible = hideFullFilter,
                        enter = fadeIn(animationSpec = androidx.compose.animation.core.tween(320)) +
                            slideInHorizontally(
                                initialOffsetX = { -it / 6 },
                                animationSpec = androidx.compose.animation.core.tween(340),
                            ),
                        exit = fadeOut(animationSpec = androidx.compose.animation.core.tween(260)) +
                            slideOutHorizontally(
                                targetOffsetX = { -it / 6 },
                                animationSpec = androidx.compose.animation.core.tween(280),
                            ),
                    ) {
                        AllFilterBarContent(
                            moduleViewModel = moduleViewModel,
                            showList = true,
                            showMap = false,
                            isSyncScreen = isSyncScreen,
                            rowModifier = rowModifier,
                        )
                    }

                else ->
                    AllFilterBarContent(
                        moduleViewModel = moduleViewModel,
                        showList = showOnlyListFilter,
                        showMap = !showOnlyListFilter,
                        isSyncScreen = isSyncScreen,
                        rowModifier = rowModifier,
                    )
            }
        }
    }
}

/**
 * Nothing is composed while snackbarHostState reports a snackbar as displayed. The prompt is built
 * again on a later recomposition.
 */
@Composable
private fun BoxScope.Prompt(
    scaffoldState: ScaffoldState,
    moduleViewModel: ModuleViewModel,
    state: ModuleViewState
) {
    if (!scaffoldState.snackbarHostState.isSnackbarDisplayed()) {
        // The prompt controller comes from the LocalPromptContext composition local, so the prompt
        // is shown, hidden and marked with errors through that one object.
        val promptContext = LocalPromptContext.current
        promptContext.Show {
            // Submitted text is trimmed before SubmitNewName is raised. Checkbox and justification
            // are off, and cancelling only hides the prompt.
            promptContext.Prompt(
                onDismissRequest = { promptContext.hide() },
                showCheckbox = false,
                showJustification = false,
                cancelActionText = stringResource(SharedRes.strings.cancel),
                confirmActionText = stringResource(SharedRes.strings.add),
                onSubmit = {
                    moduleViewModel.raiseEvent(ModuleViewEvents.SubmitNewName(it.value.trim()))
                },
                requireJustification = false,
                inputValidation = { textUnderEdit ->
                    val excluded = state.promptExcludeNames.map {
                        // When promptCaseSensitive is false, both the excluded names and the
                        // trimmed input are lowercased. For example, with "Pump" excluded, " pump
                        // " becomes "pump", matches, and fails.
                        if (state.promptCaseSensitive) it else it.lowercase()
                    }
                    val checkedName =
                        if (state.promptCaseSensitive) textUnderEdit.trim() else textUnderEdit.trim()
                            .lowercase()
                    val nameExists = excluded.contains(checkedName)

                    val error = if (checkedName.isEmpty()) {
                        "Name cannot be empty"
                    } else if (nameExists) {
                        "Name already exists"
                    } else {
                        // The empty check runs first, so blank input reports "Name cannot be
                        // empty" even if a blank name is excluded. The error, or null, is pushed
                        // to setError, and the check returns true only when there is no error.
                        null
                    }
                    promptContext.setError(error)
                    error == null
                },
                fieldKey = "prompt_name",
                title = state.promptTitle,
                initialValue = state.promptInitialValue,
            )
        }
    }
}

/**
 * Suspend wrapper launched from the sync dialog's dismiss lambda. It only raises
 * SyncInProgressDialog with showDialog = false.
 */
private suspend fun syncInProgressDismissAction(moduleViewModel: ModuleViewModel) {
    moduleViewModel.raiseEvent(ModuleViewEvents.SyncInProgressDialog(showDialog = false))
}

/**
 * Suspend wrapper launched from the offline dialog's dismiss lambda, which clears that flag
 * through ToggleActionNeedsConnectionDialog.
 */
private suspend fun actionNeedsConnectionDismissAction(moduleViewModel: ModuleViewModel) {
    moduleViewModel.raiseEvent(ModuleViewEvents.ToggleActionNeedsConnectionDialog(showDialog = false))
}
