/*
 * Builds the module detail screen in Compose. It gets a ModuleViewModel and a MapViewModel from
 * Koin, hands both to ModuleView, and overlays up to three dialogs and a classification sheet,
 * each shown according to state held by the module view model. The view model is registered as a
 * sync listener when the screen enters composition, and it is cleared and closed when the screen
 * leaves. Back presses and the logout dialog buttons go through one remembered logout lambda that
 * runs in the screen's coroutine scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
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

/**
 * Holds the route template with its isSingleApp placeholder, the argument key constants and the
 * screen's composable entry point.
 */
object ModuleScreen {
    const val route = "/module_detail/{isSingleApp}"
    const val title = "ModuleScreen"
    const val BOTTOM_BAR_INITIAL_SELECTION = "BOTTOM_BAR_SELECTION"
    const val IS_ALL_PROJECTS = "IS_ALL_PROJECTS"

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    fun Content(
        windowSizeClass: WindowSizeClass,
        modifier: Modifier = Modifier,
        appName: String,
        isSingleApp: Boolean = false,
        initialBottomBarSelection: String? = null,
        isAllProjects: Boolean = false,
        onNavigateForResult: suspend (String) -> Any,
        onNavigate: (String) -> Unit = {},
        onBack: () -> Unit = {},
    ) {

        // The parameter factory is remembered per initialBottomBarSelection and isAllProjects, so
        // a new lambda is made only when one of them changes. For example, switching isAllProjects
        // from false to true gives koinViewModel a fresh factory.
        val moduleViewModelParams = remember(initialBottomBarSelection, isAllProjects) {
            {
                parametersOf(initialBottomBarSelection,isAllProjects)
            }
        }

        val moduleViewModel =
            koinViewModel(vmClass = ModuleViewModel::class, parameters = moduleViewModelParams)

        // The map view model gets two null parameters, and its factory is remembered with no keys,
        // so it stays the same lambda for the life of this composition.
        val mapViewModel =
            koinViewModel(vmClass = MapViewModel::class, parameters = remember {
                {
                    parametersOf(null, null)
                }
            })
        val coroutineScope = rememberCoroutineScope()

        // This is a delegated read of the view model's dialog state. Reading it here makes the
        // screen recompose whenever that state changes, which adds or removes the dialog below.
        val dialogState by moduleViewModel.dialogState

        // Local helper called only from the disposal callback, and clear runs before close.
        fun clearModuleViewModel(
            moduleViewModel: ModuleViewModel,
        ) {
            moduleViewModel.clear()
            moduleViewModel.close()
        }

        // The logout action is stored in remembered state with no keys. Because of that, the same
        // lambda, holding the values it captured on first composition, goes to ModuleView and to
        // the logout helpers on every recomposition. Calling it launches performLogout in the
        // composition-bound scope, which is cancelled when the screen leaves composition.
        val onLogout = remember {
            mutableStateOf<() -> Unit>(
                value = {
                    coroutineScope.launch {
                        performLogout(moduleViewModel, onNavigate, dialogState)
                    }
                },
            )
        }

        // Back is always intercepted here. With SSO login in single-app mode, the view model
        // updates its logout confirmation dialog state. In single-app mode without SSO,
        // logoutSingleApp is launched with the logout lambda. Otherwise the screen navigates with
        // an empty route.
        CustomBackHandler(true) {
            info("CustomBackHandler - ModuleScreen")
            if (UnityApiConfiguration.isSSOLogin() && isSingleApp) {
                moduleViewModel.updateLogoutConfirmationDialogState()
            } else if (isSingleApp) {
                coroutineScope.launch {
                    logoutSingleApp(onLogout)
                }
            } else {
                onNavigate("")
            }
        }

        // Keyed on Unit, so registration happens once per entry into composition, and the
        // clear-and-close cleanup runs once when the screen is disposed.
        DisposableEffect(Unit) {
            SyncEventListeners.registerListener(moduleViewModel)
            onDispose {
                clearModuleViewModel(moduleViewModel)
            }
        }

        ModuleView(
            windowSizeClass = windowSizeClass,
            appName = appName,
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            initialBottomBarSelection = initialBottomBarSelection,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onLogout = onLogout.value,
            onBack = onBack,
        )

        // Back press and outside taps are turned off for this dialog, so it closes only through
        // its buttons or a state reset. A positive action with one of the two logout tags launches
        // the matching logout helper. A positive action with any other tag does nothing here, and
        // every non-positive action clears the dialog state.
        dialogState?.let { state ->
            Dialog(onDismissRequest = {
                moduleViewModel.updateDialogState(dialogState = null)
            }, properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )) {
                DialogComposable(state = state) { performedState ->
                    when (performedState.performedAction) {
                        DialogAction.POSITIVE -> {
                            if (performedState.tag == DialogTag.LOGOUT_CONFIRMATION) {
                                coroutineScope.launch {
                                    logoutConfirmed(onLogout)
                                }
                            }
                            if (performedState.tag == DialogTag.LOGOUT_NETWORK_UNAVAILABLE) {
                                coroutineScope.launch {
                                    logoutNetworkUnavailable(onLogout)
                                }
                            }

                        }

                        else -> {
                            moduleViewModel.updateDialogState(dialogState = null)
                        }
                    }
                }
            }
        }

        // The sheet is composed while the view model flag is true, and its onDismiss sets that
        // flag back to false.
        if (moduleViewModel.showCreatableClassificationsSheet.value) {
            val delegate = moduleViewModel.creatableClassificationSheetDelegate
            val createDomainItemHelper = moduleViewModel.createDomainItemHelper
            delegate.CRAClassificationSheet(
                classificationToIdMap = createDomainItemHelper,
                coroutineScope = coroutineScope,
                onSheetItemClick = { classificationName ->
                    moduleViewModel.raiseEvent(
                        ModuleViewEvents.OnCreateRelatedActivityEvent(
                            domainItemId = 0,
                            classificationName, false) { quickActionItem ->
                            val map = quickActionItem.quickActionData
                            // The quick action result chains a second event: the column name and
                            // internal id from its data map become an OnAddChildDomainItemEvent.
                            // The id entry must hold a numeric value, because toString().toLong()
                            // throws NumberFormatException otherwise, including when the key is
                            // absent and toString gives "null".
                            val relatedActivityAttributeColumnName =
                                map[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME].toString()
                            val domainItemId = map[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID].toString().toLong()
                            moduleViewModel.raiseEvent(
                                ModuleViewEvents.OnAddChildDomainItemEvent(
                                    relatedActivityAttributeColumnName,
                                    domainItemId
                                )
                            )
                        })
                },
                onDismiss = {
                    moduleViewModel.updateCreatableClassificationsSheet(false)
                },
            )
        }

        // Unlike the logout dialog, this one can be dismissed by back press or an outside tap,
        // either of which resets the domain item delegate's state. List selections go to
        // onDialogListItemSelected with onNavigateForResult, while action buttons go to
        // handleDialogActions together with this delegate.
        moduleViewModel.domainItemDialogDelegate.dialogState.value?.let { state ->
            Dialog(onDismissRequest = {
                moduleViewModel.domainItemDialogDelegate.updateDialogState(dialogState = null)
            }, properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )) {
                DialogComposable(
                    state = state,
                    onListItemSelected = { selectedItem, extraArgs ->
                        moduleViewModel.onDialogListItemSelected(
                            state,
                            selectedItem,
                            extraArgs,
                            onNavigateForResult
                        )
                    },
                    onActionItemSelected = { clickedDialogState ->
                        moduleViewModel.handleDialogActions(clickedDialogState, moduleViewModel.domainItemDialogDelegate)
                    })

            }
        }

        // Wired the same way as the domain item dialog, but backed by the create feature delegate,
        // and list selections use plain onNavigate instead of navigation for a result.
        moduleViewModel.createFeatureDialogDelegate.dialogState.value?.let { state ->
            Dialog(onDismissRequest = {
                moduleViewModel.createFeatureDialogDelegate.updateDialogState(dialogState = null)
            }, properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )) {
                DialogComposable(
                    state = state,
                    onListItemSelected = { selectedItem, extraArgs ->
                        moduleViewModel.onCreateFeatureDialogListItemSelected(
                            state,
                            selectedItem,
                            extraArgs,
                            onNavigate
                        )
                    },
                    onActionItemSelected = { clickedDialogState ->
                        moduleViewModel.handleDialogActions(clickedDialogState, moduleViewModel.createFeatureDialogDelegate)
                    })

            }
        }
    }

}
