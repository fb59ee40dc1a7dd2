/*
 * Builds the module detail screen: it gets a ModuleViewModel and a MapViewModel from Koin, renders
 * ModuleView, and lays dialogs and a classification sheet over it, each shown while its view model
 * state is set. One remembered logout lambda is shared by ModuleView, the back handler and the
 * main dialog. It either asks the view model for an SSO confirmation dialog, or clears and closes
 * the view model, logs out and navigates to "/login". The view model is registered as a sync event
 * listener while the screen is in composition. Setting any dialog state to null removes that
 * dialog on the next recomposition.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.CustomBackHandler
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ModuleView
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey

import kotlinx.coroutines.launch

import moe.tlaster.precompose.koin.koinViewModel

import org.koin.core.parameter.parametersOf

object ModuleScreen {
    const val route = "/module_detail/{isSingleApp}"
    const val title = "ModuleScreen"
    const val BOTTOM_BAR_INITIAL_SELECTION = "BOTTOM_BAR_SELECTION"
    const val IS_ALL_PROJECTS = "IS_ALL_PROJECTS"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        appName: String,
        isSingleApp: Boolean = false,
        initialBottomBarSelection: String? = null,
        isAllProjects: Boolean = false,
        onNavigateForResult: suspend (route: String) -> Any?,
        onNavigate: (route: String) -> Unit = {},
        onBack: () -> Unit = {},
    ) {
        // parametersOf passes values by position, so their order must match what the Koin
        // definition of ModuleViewModel reads.
        val moduleViewModel: ModuleViewModel =
            koinViewModel<ModuleViewModel> {
                parametersOf(
                    initialBottomBarSelection,
                    isAllProjects
                )
            }
        // The map view model gets two null parameters.
        val mapViewModel = koinViewModel<MapViewModel> { parametersOf(null, null) }

        val coroutineScope = rememberCoroutineScope()
        val dialogState = moduleViewModel.dialogState
        // The lambda sits in remembered state, so every recomposition hands out the same instance.
        // It also keeps the coroutineScope, dialogState and onNavigate from the first composition.
        val logout = remember {
            mutableStateOf<() -> Unit>({
                coroutineScope.launch {
                    // SSO logins ask for confirmation first unless a dialog is already shown
                    if (UnityApiConfiguration.isSSOLogin() && dialogState.value == null) {
                        moduleViewModel.updateLogoutConfirmationDialogState()
                    } else {
                        // Example: on an SSO login with no dialog showing, the first call only
                        // opens the confirmation. When its positive button calls logout again,
                        // dialogState is no longer null, so this branch runs and the user is
                        // logged out.
                        moduleViewModel.updateDialogState(null)
                        // The view model is cleared and closed before logout() is called on it,
                        // and navigation happens last.
                        clearModuleViewModel(moduleViewModel)
                        moduleViewModel.logout()
                        //navigate to login screen
                        onNavigate("/login")
                    }
                }
            })
        }

        // Three cases. A single-app SSO session opens the confirmation directly, even when another
        // dialog is showing. A single-app non-SSO session runs the shared logout, which goes
        // straight to logout because isSSOLogin is false. Any other session navigates with an
        // empty route.
        val onBackAction: () -> Unit = remember(isSingleApp, moduleViewModel, coroutineScope, onNavigate) {
            {
                info("CustomBackHandler - ModuleScreen")
                if (UnityApiConfiguration.isSSOLogin() && isSingleApp) {
                    moduleViewModel.updateLogoutConfirmationDialogState()
                } else if(isSingleApp) {
                    // This coroutine only starts logout, which launches its own coroutine in the
                    // same scope.
                    coroutineScope.launch { logout.value.invoke() }
                }else {
                    onNavigate("")
                }
            }
        }

        // The handler is always enabled, so the system back press never reaches the default
        // behaviour here.
        CustomBackHandler(enabled = true, onBack = onBackAction)


        // Register the listener in ModuleScreen
        DisposableEffect(Unit) {
            SyncEventListeners.registerListener(moduleViewModel)
            onDispose {
                // Unregister the listener when leaving ModuleScreen
                SyncEventListeners.unregisterListener(moduleViewModel)
            }
        }

        ModuleView(
            appName = appName,
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            initialRoute = initialBottomBarSelection,
            // The module view takes a non-null result: a screen that returns nothing gives Unit.
            onNavigateForResult = { route -> onNavigateForResult(route) ?: Unit },
            onNavigate = onNavigate,
            onLogout = logout.value,
            onBack = onBack
        )

        // Back press and outside taps cannot close the main dialog. It closes only through its
        // actions, or when onDismissRequest sets the state to null.
        dialogState.value?.let {
            Dialog(
                onDismissRequest = remember(moduleViewModel) {
                    { moduleViewModel.updateDialogState(null) }
                },
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false
                )

            ) {
                DialogComposable(it,
                    onActionClicked = { dialogState ->
                        if (dialogState.performedAction == DialogAction.POSITIVE) {
                            // Only the two logout tags react to a positive action. A positive
                            // action on any other tag leaves the dialog open.
                            if (dialogState.tag == DialogTag.LOGOUT_CONFIRMATION) {
                                //log user out
                                coroutineScope.launch { logout.value.invoke() }
                            }
                            if (dialogState.tag == DialogTag.LOGOUT_NETWORK_UNAVAILABLE) {
                                coroutineScope.launch { logout.value.invoke() }
                            }
                        } else {
                            // Any action other than POSITIVE closes the dialog.
                            moduleViewModel.updateDialogState(null)
                        }
                    })
            }
        }

        // The sheet stays in composition while the flag is true. Closing it calls
        // updateCreatableClassificationsSheet(false), which removes it.
        if (moduleViewModel.showCreatableClassificationsSheet.value) {
            moduleViewModel.run {
                // Create the closures
                val onCreate: (String) -> Unit =
                    remember(moduleViewModel) {
                        {
                            // The event carries domainItemId 0L and the chosen classification id.
                            // Its quick action reads the column name, and the internal id
                            // converted from string to Long, out of quickActionData, then raises
                            // an add-child event with them.
                            moduleViewModel.raiseEvent(ModuleViewEvents.OnCreateRelatedActivityEvent(domainItemId = 0L,
                                classificationId = it,
                                showCreatableClassificationSheet = false,
                                onQuickActionClick = {
                                    val uniqueKey = it.quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME]
                                        .toString()
                                    val domainItemId =
                                        it.quickActionData[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID]
                                            .toString().toLong()
                                    moduleViewModel.raiseEvent(ModuleViewEvents.OnAddChildDomainItemEvent(uniqueKey,
                                        domainItemId))
                                }))
                        }
                    }
                val onDismiss: () -> Unit =
                    remember(moduleViewModel) {
                        { moduleViewModel.updateCreatableClassificationsSheet(false) }
                    }
                // The sheet receives the view model's createDomainItemHelper and the screen's
                // coroutine scope.
                creatableClassificationSheetDelegate.CRAClassificationSheet(
                    createDomainItemHelper = createDomainItemHelper,
                    scope = coroutineScope,
                    onClick = onCreate,
                    onSheetClose = onDismiss
                )
            }
        }

        // Unlike the main dialog, the domain item dialog closes on back press or an outside tap,
        // which clears its delegate's state. A selected list item is passed on with
        // onNavigateForResult, so the view model can wait for a result.
        moduleViewModel.domainItemDialogDelegate.dialogState.value?.let { dialogState ->
            Dialog(
                onDismissRequest = remember(moduleViewModel) {
                    { moduleViewModel.domainItemDialogDelegate.updateDialogState(null) }
                },
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            ) {
                DialogComposable(
                    dialogState,
                    onItemSelected = { selectedItem, moreInfo ->
                        moduleViewModel.onDialogListItemSelected(
                            currentDialogState = dialogState,
                            selectedItem = selectedItem,
                            moreInfo = moreInfo,
                            forResult = onNavigateForResult
                        )
                    },
                    onActionClicked = { newState ->
                        moduleViewModel.handleDialogActions(
                            newDialogState = newState,
                            dialogDelegate = moduleViewModel.domainItemDialogDelegate
                        )
                    }
                )
            }
        }

        // This dialog is built like the domain item dialog, but it gives list selections plain
        // onNavigate, so no navigation result comes back.
        moduleViewModel.createFeatureDialogDelegate.dialogState.value?.let { dialogState ->
            Dialog(
                onDismissRequest = remember(moduleViewModel) {
                    { moduleViewModel.createFeatureDialogDelegate.updateDialogState(null) }
                },
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            ) {
                DialogComposable(
                    dialogState,
                    onItemSelected = { selectedItem, moreInfo ->
                        moduleViewModel.onCreateFeatureDialogListItemSelected(
                            currentDialogState = dialogState,
                            selectedItem = selectedItem,
                            moreInfo = moreInfo,
                            forResult = onNavigate
                        )
                    },
                    onActionClicked = { newState ->
                        moduleViewModel.handleDialogActions(
                            newDialogState = newState,
                            dialogDelegate = moduleViewModel.createFeatureDialogDelegate
                        )
                    }
                )
            }
        }
    }

    /**
     * Runs only from the logout branch, just before logout() is called on the same view model.
     */
    private fun clearModuleViewModel(moduleViewModel: ModuleViewModel) {
        moduleViewModel.clear()
        moduleViewModel.close()
    }
}
