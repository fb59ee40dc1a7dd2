/*
 * Builds the module detail screen in Compose. It gets a ModuleViewModel and a MapViewModel from
 * Koin, draws ModuleView, and lays over it whatever dialogs and sheets the view model's state
 * currently asks for. Back presses and logout go through one remembered back handler and the
 * onLogout lambda, which clears any logout dialog and then navigates with an empty route. Overlays
 * come from three separate state sources: the view model's own logout dialog state, the
 * creatable-classifications flag, and the dialog states of the domain-item and create-feature
 * delegates, which share one modal sheet state. Item and action callbacks from those overlays go
 * back into the view model through the private helpers at the bottom, and the view model is
 * cleared and closed when the screen leaves composition.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.CustomBackHandler
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.DialogDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.map.CreateFeatureDialogDelegate
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ModuleView
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.domainitem.ExtraArgKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import moe.tlaster.precompose.koin.koinViewModel

import org.koin.core.parameter.parametersOf

/**
 * Holds the route constants and the composable entry point. It keeps no state of its own: every
 * mutable value lives in the view models or in Compose remember slots.
 */
object ModuleScreen {
    /**
     * The braces mark isSingleApp as a path argument of the route template.
     */
    const val route = "/module_detail/{isSingleApp}"
    const val title = "ModuleScreen"
    const val BOTTOM_BAR_INITIAL_SELECTION = "BOTTOM_BAR_SELECTION"
    const val IS_ALL_PROJECTS = "IS_ALL_PROJECTS"

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(
        windowSizeClass: WindowSizeClass,
        modifier: Modifier = Modifier,
        appName: String,
        isSingleApp: Boolean = false,
        initialBottomBarSelection: String? = null,
        isAllProjects: Boolean = false,
        onNavigateForResult: suspend (route: String) -> Any?,
        onNavigate: (route: String) -> Unit = {},
        onBack: () -> Unit = {}
    ) {
        // The two Koin parameters go in this order, initial bottom bar selection and then the
        // all-projects flag. The view model's definition must take them positionally in the same
        // order.
        val moduleViewModel: ModuleViewModel = koinViewModel(parameters = {
            parametersOf(
                initialBottomBarSelection,
                isAllProjects
            )
        })
        // The map view model gets two null parameters and is passed to ModuleView below.
        val mapViewModel: MapViewModel = koinViewModel { parametersOf(null, null) }
        val scope = rememberCoroutineScope()
        // This is a delegated read of a State. Each access, including from inside the lambdas
        // below, fetches the current value, so the screen recomposes when the logout dialog state
        // changes.
        val dialogState by moduleViewModel.dialogState

        // remember has no keys here, so this lambda is built once and keeps the scope, view model
        // and onNavigate from the first composition. When called, it launches a coroutine that
        // first clears a showing logout dialog and then navigates with an empty route.
        val onLogout by remember {
            mutableStateOf<() -> Unit>({
                scope.launch {
                    if (dialogState != null) {
                        moduleViewModel.updateDialogState(null)
                    }
                    onNavigate("")
                }
            })
        }

        // The handler is rebuilt only when one of the four keys changes. Cases are tried in order:
        // SSO login in single-app mode shows the logout confirmation dialog instead of leaving,
        // single-app mode without SSO logs out at once, and otherwise the screen navigates away.
        // For example, with isSingleApp false the SSO check never decides anything and
        // onNavigate("") runs.
        val backHandler: () -> Unit = remember(isSingleApp, moduleViewModel, scope, onNavigate) {
            {
                info("CustomBackHandler - ModuleScreen")
                when {
                    UnityApiConfiguration.isSSOLogin() && isSingleApp -> {
                        moduleViewModel.updateLogoutConfirmationDialogState()
                    }

                    isSingleApp -> scope.launch {
                        onLogout()
                    }

                    else -> onNavigate("")
                }
            }
        }
        // The handler is enabled unconditionally, so every back press on this screen goes through
        // backHandler.
        CustomBackHandler(true, backHandler)

        // Keyed on Unit, so the listener is registered once when the screen enters composition and
        // the cleanup runs once when it leaves. The view model is not registered again on
        // recomposition.
        DisposableEffect(Unit) {
            SyncEventListeners.registerListener(moduleViewModel)
            onDispose {
                clearModuleViewModel(moduleViewModel)
            }
        }

        ModuleView(
            windowSizeClass,
            appName,
            moduleViewModel,
            mapViewModel,
            initialBottomBarSelection,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onLogout = onLogout,
            onBack = onBack
        )

        // The dialog shows only while the view model's dialog state is non-null; setting it to
        // null removes the dialog on the next recomposition.
        dialogState?.let { dialog ->
            // Logout dialogs can't be dismissed by back press or outside click
            val properties = DialogProperties(false, false)
            // This still clears the dialog state, although the properties above turn off both
            // back-press and outside-tap dismissal.
            val onDismiss = remember(moduleViewModel) { { moduleViewModel.updateDialogState(null) } }
            Dialog(onDismissRequest = onDismiss, properties = properties) {
                // Only a positive action carrying one of the two logout tags triggers logout, and
                // both tags take the same path. A positive action with any other tag leaves the
                // dialog as it is, and every non-positive action clears it.
                val onAction = remember(scope, moduleViewModel) {
                    {
                            dialogState: DialogState,
                        ->
                        if (dialogState.performedAction == DialogAction.POSITIVE) {
                            if (dialogState.tag == DialogTag.LOGOUT_CONFIRMATION) {
                                scope.launch {
                                    onLogout()
                                }
                            }
                            if (dialogState.tag == DialogTag.LOGOUT_NETWORK_UNAVAILABLE) {
                                scope.launch {
                                    onLogout()
                                }

                            }
                        } else {
                            moduleViewModel.updateDialogState(null)
                        }
                    }
                }

                DialogComposable(dialog, onAction = onAction)
            }
        }

        // The flag's value is read during composition, so toggling it shows or removes the
        // classification sheet.
        if (moduleViewModel.showCreatableClassificationsSheet.value) {
            with(moduleViewModel.creatableClassificationSheetDelegate) {
                val createDomainItemHelper = moduleViewModel.createDomainItemHelper
                // Creating an item raises a related-activity event with 0L and false as its first
                // and third arguments, plus a callback. When that callback receives a quick action
                // item, it reads the column name and internal id from the item's data and raises a
                // second event that adds the child domain item.
                val onCreate = remember(moduleViewModel) {
                    { itemViewIdentifier: String ->
                        moduleViewModel.raiseEvent(
                            ModuleViewEvents.OnCreateRelatedActivityEvent(0L, itemViewIdentifier,
                                false, { quickActionItem ->
                                    val quickActionData = quickActionItem.quickActionData
                                    // The string template turns a missing entry into the text
                                    // null, so the column name is never null here.
                                    val relatedActivityColumnName = "${quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME]}"
                                    // The stored value must render as a decimal Long. For example,
                                    // 42 gives 42L, while a missing entry gives the text null, on
                                    // which toLong throws NumberFormatException.
                                    val domainItemInternalId = "${quickActionData[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID]}".toLong()
                                    moduleViewModel.raiseEvent(
                                        ModuleViewEvents.OnAddChildDomainItemEvent(
                                            relatedActivityColumnName,
                                            domainItemInternalId
                                        )
                                    )
                                }
                                )
                            )
                    }
                }
                val onDismiss = remember(moduleViewModel) {
                    {
                        // Closing only flips the view model flag; the sheet disappears once the
                        // flag read above turns false.
                        moduleViewModel.updateCreatableClassificationsSheet(false)
                    }
                }

                CRAClassificationSheet(
                    createDomainItemHelper,
                    scope,
                    onCreate,
                    onDismiss,
                )
            }
        }

        // One sheet state is shared by the domain-item and create-feature overlays and by every
        // dismissDialog call. Skipping the partial state makes the sheet open fully expanded.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Dialog types shown as a bottom sheet instead of a plain dialog
        val dialogTypesAsBottomSheet =
            listOf(
                DialogType.LIST_CONTENT,
                DialogType.LIST_WITH_DRILL_DOWN,
                DialogType.LIST_WITH_SELECT_AND_SUBMIT
            )
        // Reading value here subscribes this composition to the delegate's state, so a new or
        // cleared dialog state recomposes the screen.
        val domainItemDialogState =
            moduleViewModel.domainItemDialogDelegate.dialogState.value
        when {
            domainItemDialogState != null -> {
                domainItemDialogState.run {
                    // The three list-style types go to a bottom sheet and every other type goes to
                    // a plain Dialog. For example, LIST_CONTENT renders as a sheet, while any type
                    // outside the list renders as a Dialog.
                    if (dialogTypesAsBottomSheet.contains(dialogType)) {
                        val itemCount = listContent?.count() ?: 0
                        // A null title becomes an empty string.
                        val title = dialogTitle ?: ""
                        // Unlike the logout dialog, this overlay can be dismissed by a back press
                        // and by tapping outside.
                        val properties = DialogProperties(true, true)
                        // Dismissal first animates the shared sheet closed and clears the
                        // delegate's dialog state only after the sheet is hidden.
                        val onDismiss = remember(scope, sheetState, moduleViewModel) {
                            {
                                dismissDialog(
                                    scope,
                                    sheetState,
                                    moduleViewModel.domainItemDialogDelegate
                                )
                            }
                        }
                        ResponsiveBottomSheetDialog(
                            isBottomSheet = true,
                            sheetState = sheetState,
                            title = title,
                            properties = properties,
                            onDismiss = onDismiss,
                        ) {
                            // The dialog state is a key too, so a new state rebuilds the lambda
                            // instead of reusing one that captured an older state. The call inside
                            // resolves to the private seven-argument function below, because this
                            // local value is not in scope in its own initializer.
                            val onItemSelected =
                                remember(moduleViewModel, onNavigateForResult, onNavigate, domainItemDialogState) {
                                    {
                                            selectedItem: DialogListContentItem,
                                            extraArgs: Map<ExtraArgKey, Any>
                                        ->
                                        onItemSelected(
                                            moduleViewModel,
                                            onNavigateForResult,
                                            onNavigate,
                                            domainItemDialogState,
                                            selectedItem,
                                            extraArgs,
                                            moduleViewModel.domainItemDialogDelegate
                                        )
                                    }
                                }
                            // Keyed only on the view model, because the dialog state arrives as
                            // the lambda's argument and nothing else needs capturing.
                            val onActionSelected = remember(moduleViewModel) {
                                {
                                        dialogState: DialogState,
                                    ->
                                    onActionClicked(
                                        moduleViewModel,
                                        dialogState,
                                        moduleViewModel.domainItemDialogDelegate
                                    )
                                }
                            }
                            DialogComposable(
                                domainItemDialogState,
                                isBottomSheet = true,
                                onItemSelected,
                                onActionSelected
                            )
                        }
                    } else {
                        val properties = DialogProperties(true, true)
                        // This uses the same dismissDialog path even though no sheet is shown.
                        // Hiding a sheet that is already hidden completes with isVisible false, so
                        // the delegate's state is still cleared.
                        val onDismiss = remember(scope, sheetState, moduleViewModel) {
                            {
                                dismissDialog(
                                    scope,
                                    sheetState,
                                    moduleViewModel.domainItemDialogDelegate
                                )
                            }
                        }
                        Dialog(onDismissRequest = onDismiss, properties = properties) {
                            val onItemSelected =
                                remember(moduleViewModel, onNavigateForResult, onNavigate, domainItemDialogState) {
                                    {
                                            selectedItem: DialogListContentItem,
                                            extraArgs: Map<ExtraArgKey, Any>
                                        ->
                                        onItemSelected(
                                            moduleViewModel,
                                            onNavigateForResult,
                                            onNavigate,
                                            domainItemDialogState,
                                            selectedItem,
                                            extraArgs,
                                            moduleViewModel.domainItemDialogDelegate
                                        )
                                    }
                                }
                            val onActionSelected = remember(moduleViewModel) {
                                {
                                        dialogState: DialogState,
                                    ->
                                    onActionClicked(
                                        moduleViewModel,
                                        dialogState,
                                        moduleViewModel.domainItemDialogDelegate
                                    )
                                }
                            }
                            DialogComposable(
                                domainItemDialogState,
                                isBottomSheet = false,
                                onItemSelected,
                                onActionSelected
                            )
                        }
                    }
                }
            }
        }

        // This state is checked separately from the domain-item state, so both delegates' overlays
        // can show in the same composition. Each one dismisses and routes its callbacks through
        // its own delegate.
        val createFeatureDialogState =
            moduleViewModel.createFeatureDialogDelegate.dialogState.value
        when {
            createFeatureDialogState != null -> {
                createFeatureDialogState.run {
                    if (dialogTypesAsBottomSheet.contains(dialogType)) {
                        val title = dialogTitle ?: ""
                        val properties = DialogProperties(true, true)
                        val onDismiss = remember(scope, sheetState, moduleViewModel) {
                            {
                                dismissDialog(
                                    scope,
                                    sheetState,
                                    moduleViewModel.createFeatureDialogDelegate
                                )
                            }
                        }
                        ResponsiveBottomSheetDialog(
                            isBottomSheet = true,
                            sheetState = sheetState,
                            title = title,
                            properties = properties,
                            onDismiss = onDismiss,
                        ) {
                            // Same shape as the domain-item callbacks, but it passes the
                            // create-feature delegate, which sends onItemSelected to the
                            // create-feature handler.
                            val onItemSelected =
                                remember(moduleViewModel, onNavigateForResult, onNavigate, createFeatureDialogState) {
                                    {
                                            selectedItem: DialogListContentItem,
                                            extraArgs: Map<ExtraArgKey, Any>
                                        ->
                                        onItemSelected(
                                            moduleViewModel,
                                            onNavigateForResult,
                                            onNavigate,
                                            createFeatureDialogState,
                                            selectedItem,
                                            extraArgs,
                                            moduleViewModel.createFeatureDialogDelegate
                                        )
                                    }
                                }
                            val onActionSelected = remember(moduleViewModel) {
                                {
                                        dialogState: DialogState,
                                    ->
                                    onActionClicked(
                                        moduleViewModel,
                                        dialogState,
                                        moduleViewModel.createFeatureDialogDelegate
                                    )
                                }
                            }
                            DialogComposable(
                                createFeatureDialogState,
                                isBottomSheet = true,
                                onItemSelected,
                                onActionSelected
                            )
                        }
                    } else {
                        val properties = DialogProperties(true, true)
                        val onDismiss = remember(scope, sheetState, moduleViewModel) {
                            {
                                dismissDialog(
                                    scope,
                                    sheetState,
                                    moduleViewModel.createFeatureDialogDelegate
                                )
                            }
                        }
                        Dialog(onDismissRequest = onDismiss, properties = properties) {
                            val onItemSelected =
                                remember(moduleViewModel, onNavigateForResult, onNavigate, createFeatureDialogState) {
                                    {
                                            selectedItem: DialogListContentItem,
                                            extraArgs: Map<ExtraArgKey, Any>
                                        ->
                                        onItemSelected(
                                            moduleViewModel,
                                            onNavigateForResult,
                                            onNavigate,
                                            createFeatureDialogState,
                                            selectedItem,
                                            extraArgs,
                                            moduleViewModel.createFeatureDialogDelegate
                                        )
                                    }
                                }
                            val onActionSelected = remember(moduleViewModel) {
                                {
                                        dialogState: DialogState,
                                    ->
                                    onActionClicked(
                                        moduleViewModel,
                                        dialogState,
                                        moduleViewModel.createFeatureDialogDelegate
                                    )
                                }
                            }

                            DialogComposable(createFeatureDialogState, isBottomSheet = false, onItemSelected, onActionSelected)
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the delegate along with the action, so the view model gets the same delegate whose
     * dialog produced the action.
     */
    private fun onActionClicked(
        moduleViewModel: ModuleViewModel,
        dialogState: DialogState,
        dialogDelegate: DialogDelegate
    ) {
        moduleViewModel.handleDialogActions(dialogState, dialogDelegate)
    }

    /**
     * Dispatches on the delegate's runtime type. A domain-item delegate gets onNavigateForResult
     * and a create-feature delegate gets plain onNavigate; the navigation lambda that does not
     * match the branch is dropped, and a delegate of any other type is ignored.
     */
    private fun onItemSelected(
        moduleViewModel: ModuleViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        onNavigate: (route: String) -> Unit,
        dialogState: DialogState,
        selectedItem: DialogListContentItem,
        extraArgs: Map<ExtraArgKey, Any>,
        dialogDelegate: DialogDelegate,
    ) {
        when (dialogDelegate) {
            is DomainItemDialogDelegate -> {
                moduleViewModel.onDialogListItemSelected(
                    dialogState,
                    selectedItem,
                    extraArgs,
                    onNavigateForResult
                )
            }
            is CreateFeatureDialogDelegate -> {
                moduleViewModel.onCreateFeatureDialogListItemSelected(
                    dialogState,
                    selectedItem,
                    extraArgs,
                    onNavigate
                )
            }
        }
    }

    // Hides the sheet, then clears the dialog once the sheet is no longer visible
    private fun dismissDialog(scope: CoroutineScope, sheetState: SheetState, dialogDelegate: DialogDelegate) {
        // invokeOnCompletion runs after the hide job ends, whether it finished or was cancelled.
        // The isVisible check keeps the dialog state while the sheet is still showing, for example
        // when the hide was interrupted.
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            if (!sheetState.isVisible) {
                dialogDelegate.updateDialogState(null)
            }
        }
    }

    /**
     * Called from the DisposableEffect cleanup when the screen leaves composition; clear runs
     * before close.
     */
    internal fun clearModuleViewModel(moduleViewModel: ModuleViewModel) {
        moduleViewModel.clear()
        moduleViewModel.close()
    }
}
