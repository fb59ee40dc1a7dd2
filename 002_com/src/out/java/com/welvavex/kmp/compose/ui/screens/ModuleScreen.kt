/*
 * Builds the module detail screen. It resolves a ModuleViewModel and a MapViewModel from Koin and
 * renders ModuleView with both. Around that view it overlays a logout dialog, a domain item list
 * dialog, a create feature list dialog and a creatable classifications sheet, and each one is
 * shown only while its view-model state is set. Logout can start from the back handler, from the
 * view itself or from the logout dialog, and every one of these paths runs the same remembered
 * onLogout lambda. The view model stays registered for sync events while the screen is in the
 * composition, and it is cleared and closed when the screen leaves.
 */
package com.welvavex.kmp.compose.ui.screens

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
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ModuleView
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey

import kotlinx.coroutines.launch

import moe.tlaster.precompose.koin.koinViewModel

import org.koin.core.parameter.parametersOf

/**
 * Holds the navigation constants for this screen together with its single Content composable.
 */
object ModuleScreen {
    const val title = "ModuleScreen"
    /**
     * The route template carries an isSingleApp path placeholder, which the navigation host fills
     * in before it reaches Content.
     */
    const val route = "/module_detail/{isSingleApp}"
    const val BOTTOM_BAR_INITIAL_SELECTION = "BOTTOM_BAR_SELECTION"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        appName: String,
        isSingleApp: Boolean = false,
        initialBottomBarSelection: String? = null,
        onNavigateForResult: suspend (String) -> Any?,
        onNavigate: (String) -> Unit = {},
        onBack: () -> Unit = {},
    ) {
        // The Koin lambda passes initialBottomBarSelection as the view model's construction
        // parameter, so the selection the screen opens with is available to the view model when it
        // is built.
        val moduleViewModel = koinViewModel<ModuleViewModel> { parametersOf(initialBottomBarSelection) }
        // The map view model is created with two null construction parameters.
        val mapViewModel = koinViewModel<MapViewModel> { parametersOf(null, null) }
        // Coroutines launched here belong to the composition and are cancelled when the screen
        // leaves it.
        val scope = rememberCoroutineScope()

        // Dialog state shared by the logout action and the main dialog
        val dialogState = moduleViewModel.dialogState

        // Logout action, kept in remembered state
        val onLogout by remember {
            // The state is remembered without keys, so the lambda keeps the scope, view model and
            // onNavigate from the first composition. A different onNavigate passed on a later
            // recomposition is not seen by this lambda.
            mutableStateOf<() -> Unit>({
                scope.launch {
                    onLogoutSuspend(moduleViewModel, onNavigate, dialogState)
                }
            })
        }

        // Back has three outcomes. An SSO single app shows a confirmation dialog first. A non-SSO
        // single app logs out at once. Any other case navigates with an empty route.
        CustomBackHandler(true) {
            info("CustomBackHandler - ModuleScreen")
            if (UnityApiConfiguration.isSSOLogin && isSingleApp) {
                moduleViewModel.updateLogoutConfirmationDialogState()
            } else if (isSingleApp) {
                // onLogout launches its own coroutine, so this outer launch only calls it.
                scope.launch { onLogout() }
            } else {
                onNavigate("")
            }
        }

        // Register for sync events
        DisposableEffect(Unit) {
            // Registration runs once, because the effect is keyed on Unit.
            SyncEventListeners.registerListener(moduleViewModel)
            // On dispose the view model is cleared before it is closed.
            onDispose {
                moduleViewModel.clear()
                moduleViewModel.close()
            }
        }

        ModuleView(
            appName = appName,
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            initialBottomBarSelection = initialBottomBarSelection,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onLogout = onLogout,
            onBack = onBack
        )

        // A null dialogState hides the dialog, and dismissing it writes null back.
        // DialogProperties(false, false) turns off dismissal by back press and by tapping outside,
        // so only the dialog's own buttons can close it.
        dialogState.value?.let { _dialogState ->
            Dialog(
                onDismissRequest = { moduleViewModel.updateDialogState(null) },
                properties = DialogProperties(false, false)
            ) {
                DialogComposable(
                    dialogState = _dialogState,
                    dialogOnConfirm = { ds ->
                        when (ds.performedAction) {
                            // A positive action on either logout tag starts logout. A positive
                            // action with any other tag does nothing and leaves the dialog open.
                            // Every non-positive action clears the dialog.
                            DialogAction.POSITIVE -> {
                                when (ds.tag) {
                                    DialogTag.LOGOUT_CONFIRMATION -> scope.launch { onLogout() }
                                    DialogTag.LOGOUT_NETWORK_UNAVAILABLE -> scope.launch { onLogout() }
                                    else -> {}
                                }
                            }

                            else -> moduleViewModel.updateDialogState(null)
                        }
                    }
                )
            }
        }

        // The sheet stays composed while this flag is true, and onDismiss sets the flag back to
        // false.
        if (moduleViewModel.showCreatableClassificationsSheet.value) {
            // A chosen route becomes a related-activity creation request, with classificationId 0
            // and the route as the class name. Once the item exists, its quickActionData supplies
            // the attribute column name and the internal id for an add-child event. A missing id
            // turns into the text "null", and toLong then throws NumberFormatException.
            moduleViewModel.creatableClassificationSheetDelegate.CRAClassificationSheet(
                createDomainItemHelper = moduleViewModel.createDomainItemHelper,
                scope = scope,
                onNavigate = { route ->
                    moduleViewModel.raiseEvent(event = ModuleViewEvents.OnCreateRelatedActivityEvent(
                        classificationId = 0L,
                        className = route,
                        isSourceNavigation = false,
                        onDomainItemCreated = { quickActionItem ->
                            val args = quickActionItem.quickActionData
                            val attrColumnName =
                                args[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME].toString()
                            val internalId =
                                args[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID].toString().toLong()
                            moduleViewModel.raiseEvent(
                                ModuleViewEvents.OnAddChildDomainItemEvent(
                                    cwiComponentColumnName = attrColumnName,
                                    cwiComponentId = internalId
                                )
                            )
                        }
                    )
                    )
                },
                onDismiss = {
                    moduleViewModel.updateCreatableClassificationsSheet(false)
                }
            )
        }

        // Domain item list dialog
        moduleViewModel.domainItemDialogDelegate.dialogState.value?.let { domainItemDialogState ->
            Dialog(
                onDismissRequest = {
                    moduleViewModel.domainItemDialogDelegate.updateDialogState(
                        null
                    )
                },
                properties = DialogProperties(true, true)
            ) {
                // This dialog can be dismissed by back press or an outside tap. List selections
                // are handed on together with onNavigateForResult, and confirm actions go through
                // handleDialogActions with the domain item delegate, so closing the dialog stays
                // with that delegate.
                DialogComposable(
                    dialogState = domainItemDialogState,
                    dialogOnListItemSelected = { selectedItem: DialogListContentItem, extraArgs ->
                        moduleViewModel.onDialogListItemSelected(
                            dialogState = domainItemDialogState,
                            selectedItem = selectedItem,
                            extraArgs = extraArgs,
                            onNavigateForResult = onNavigateForResult
                        )
                    },
                    dialogOnConfirm = { dialogState ->
                        moduleViewModel.handleDialogActions(
                            dialogState = dialogState,
                            dialogDelegate = moduleViewModel.domainItemDialogDelegate
                        )
                    }
                )
            }
        }

        // Create feature list dialog
        moduleViewModel.createFeatureDialogDelegate.dialogState.value?.let { createFeatureDialogState ->
            Dialog(
                onDismissRequest = {
                    moduleViewModel.createFeatureDialogDelegate.updateDialogState(
                        null
                    )
                },
                properties = DialogProperties(true, true)
            ) {
                // This mirrors the domain item dialog, but selections get the plain onNavigate and
                // confirm actions use the create feature delegate.
                DialogComposable(
                    dialogState = createFeatureDialogState,
                    dialogOnListItemSelected = { selectedItem: DialogListContentItem, extraArgs ->
                        moduleViewModel.onCreateFeatureDialogListItemSelected(
                            dialogState = createFeatureDialogState,
                            selectedItem = selectedItem,
                            extraArgs = extraArgs,
                            onNavigate = onNavigate
                        )
                    },
                    dialogOnConfirm = { dialogState ->
                        moduleViewModel.handleDialogActions(
                            dialogState = dialogState,
                            dialogDelegate = moduleViewModel.createFeatureDialogDelegate
                        )
                    }
                )
            }
        }
    }
}
