/*
 * Hosts the screen for creating or editing a domain item: it builds a DomainItemViewModel through
 * Koin from the route arguments, starts a sync once on first composition, and hands the view model
 * plus navigation lambdas to the view-model overload of DomainItemContent. Leaving goes through
 * onBack, which launches autoSync and then returns a DomainItemResult only when the item is saved
 * with no unsaved changes, or null otherwise. The system back button always asks for confirmation
 * first. The screen's exit action also checks for open attachments, draft forms and closeScreen
 * before falling back to the same dialog.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.data.sync.cityworkssync.FORMS_RELATED_ITEM_TYPE
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackHandler
import moe.tlaster.precompose.navigation.Navigator
import org.koin.core.parameter.parametersOf

object DomainItemScreen {
    // Route Query Params
    // if True, Opens the domain item screen for creating a new domain item.
    // Else, opens the domain item screen for editing an existing domain item.
    const val ROUTE_QUERY_IS_CREATE = "isCreate"
    const val ROUTE_QUERY_INTERNAL_DOMAIN_ITEM_ID = "internalId"

    const val ROUTE_QUERY_PARENT_DOMAIN_ITEM_ID = "parentDomainItemInternalId"

    const val ROUTE_QUERY_DATA = "navModel"

    const val route = "/domain-item"
    const val title = "Domain Item"

    /**
     * Returns a suspend lambda that hands each route to navigator.navigateForResult and passes
     * back whatever that call returns.
     */
    private fun createNavigateForResultFun(navigator: Navigator): suspend (String) -> Any? {
        return { route -> navigator.navigateForResult(route) }
    }

    @Composable
    fun DomainItemContent(
        modifier: Modifier = Modifier,
        isCreate: Boolean,
        internalId: Long? = null,
        parentDomainItemId: Long? = null,
        dataString: String? = null,
        navigator: Navigator
    ) {
        info("DomainItemScreen composing isCreate: $isCreate internalId: $internalId parentDomainItemId: $parentDomainItemId")

        val scope = rememberCoroutineScope()
        // Koin receives the values in the order isCreate, internalId, dataString,
        // parentDomainItemId; internalId and parentDomainItemId are both Long?, so the compiler
        // would not catch swapping them.
        val viewModel: DomainItemViewModel = koinViewModel(
            vmClass = DomainItemViewModel::class,
            parameters = {
                parametersOf(isCreate, internalId, dataString, parentDomainItemId)
            }
        )

        // Not keyed, so the navigator captured on the first composition is kept for the whole life
        // of this composition.
        val onNavigateForResult: suspend (route: String) -> Any? = remember {
            createNavigateForResultFun(navigator)
        }

        // Held in state but never reassigned here, so every route goes to navigator.navigate.
        val onNavigate: (route: String) -> Unit by remember {
            mutableStateOf({ route: String ->
                navigator.navigate(route = route)
            })
        }

        // The Unit key runs this once when the screen enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) {
            DomainItemViewModel.syncOnLaunch(viewModel)
        }

        // Rebuilt only when scope, viewModel or navigator changes; onExit and onBackAndMore
        // capture this lambda.
        val onBack = remember(scope, viewModel, navigator) {
            {
                info("SYNC: disposing DomainItemScreen -- - starting autosync")
                scope.launch {
                    autoSync(viewModel)
                }
                when {
                    // A saved item with no unsaved changes returns a result; saved with unsaved
                    // changes, or isDomainItemSaved false or null, returns null.
                    viewModel.domainItemUiState.value.isDomainItemSaved == true && !viewModel.domainItemUiState.value.unsavedChanges -> {
                        val internalId = viewModel.domainItemData?.internalid
                        // True when relateditemtype contains "Classification", and null when
                        // either domainItemData or relateditemtype is null.
                        val isClassificationWorkOrder = viewModel.domainItemData?.relateditemtype?.contains("Classification")
                        navigator.goBackWith(
                            result = DomainItemResult(
                                domainItemInternalId = internalId,
                                isClassification = isClassificationWorkOrder,
                            )
                        )
                    }

                    else -> {
                        // A null result gives the caller nothing to act on.
                        navigator.goBackWith(result = null)
                    }
                }
            }
        }

        // The system back press never leaves directly; onBack runs only as the dialog's confirm
        // action.
        val onExit = remember(viewModel, onBack) {
            {
                viewModel.showExitConfirmationDialog(onBack = onBack)
            }
        }
        @Suppress("DEPRECATION")
        BackHandler(onBack = onExit)

        // Branches are checked in order, so an open attachments screen is closed before any exit
        // logic runs.
        val onBackAndMore = remember(viewModel, navigator, onBack) {
            {
                viewModel.raiseEvent(DomainItemEvents.HideSnackBar)
                when {
                    // if the standalone attachments screen is open, close it
                    viewModel.showStandAloneAttachmentsScreen.value.first == true -> viewModel.hideStandAloneAttachmentsScreen()

                    // a newly created form still in draft: close and hand the item back to the caller
                    viewModel.isCreate && viewModel.domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE
                            && viewModel.domainItemData?.status == "DRAFT" -> {
                        // This path returns the item directly, skipping autoSync and the
                        // saved-state check that onBack applies.
                        val internalId = viewModel.domainItemData?.internalid
                        val isClassification = viewModel.domainItemData?.relateditemtype?.contains("Classification")
                        navigator.goBackWith(
                            result = DomainItemResult(
                                domainItemInternalId = internalId,
                                isClassification = isClassification,
                            )
                        )
                    }

                    // if save is completed, close the entire screen
                    viewModel.domainItemUiState.value.closeScreen -> {
                        // onBack still returns a result only if the item is saved with no unsaved
                        // changes.
                        onBack()
                    }
                    else -> viewModel.showExitConfirmationDialog(onBack = onBack)
                }
            }
        }

        // onBackAndMore is passed as onExit here, while the BackHandler above uses the dialog-only
        // onExit.
        DomainItemScreen.DomainItemContent(
            viewModel = viewModel,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            modifier = modifier,
            isCreate = isCreate,
            onExit = onBackAndMore,
        )
    }

}
