/*
 * Connects the domain item screen's UI callbacks to DomainItemViewModel. A bottom sheet composable
 * picks the route to render from the current DomainItemSheetContent variant, and private helper
 * functions handle back presses, document results, barcode scans, field edits and attribute editor
 * events. Most helpers either call the view model directly or launch a coroutine on a scope they
 * are given so that the view model's suspend handlers can run. The navigation callbacks onNavigate
 * and onNavigateForResult are passed through unchanged, so navigation happens from inside the view
 * model. Every close path in the sheet goes through screenBottomSheetDismissSheet with the same
 * remembered coroutine scope and sheet state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.cityworkssync.FORMS_RELATED_ITEM_TYPE
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Stateless holder whose helpers take everything they need as parameters, including the view
 * model, scopes and navigation callbacks.
 */
object DomainItemScreen {
    @Composable
    private fun ScreenBottomSheet(
        state: DomainItemSheetContent,
        raiseEvent: (DomainItemEvents) -> Unit,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
    ) {
        // This scope is tied to the composition, so dismiss work launched on it is cancelled if
        // the sheet composable leaves the composition.
        val scope = rememberCoroutineScope()
        // Skipping the partially expanded state makes the sheet move only between hidden and fully
        // expanded.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Every variant other than None sets showSheet to true, including RELATEDITEM, EVENTLINK,
        // MANAGESUBTASKLINK and MANAGEACTIVITYREPORTLINK, whose content branches below render
        // nothing.
        val showSheet = state != DomainItemSheetContent.None
        // The title is computed from the same state on each recomposition, so it follows whichever
        // variant is current.
        val title = screenBottomSheetGetDragHandleTitle(state)
        // Keying remember on scope, sheetState and raiseEvent keeps one lambda instance across
        // recompositions, and a new instance is created only when one of these three values
        // changes.
        val onDismiss = remember(scope, sheetState, raiseEvent) {
            { screenBottomSheetDismissSheet(scope, sheetState, raiseEvent) }
        }
        // The title is passed by position between named arguments, and the content lambda receives
        // isExpanded, which each route below forwards as it is.
        ResponsiveBottomSheetDialog(
                showSheet = showSheet,
                sheetState = sheetState,
                title,
                onDismiss = onDismiss
        ) { isExpanded ->
            when (state) {
                is DomainItemSheetContent.GRIDCOLUMN -> {
                    // onClose builds a fresh lambda around the same dismiss call that onDismiss
                    // uses, so closing from inside the route and dismissing the sheet follow the
                    // same path.
                    LookupColumnsRoute(
                        data = state.data,
                        isEditable = state.editable,
                        isCreate = state.isCreate,
                        onValueChanged = onFieldValueChanged,
                        onClose = { screenBottomSheetDismissSheet(scope, sheetState, raiseEvent) },
                        isExpanded = isExpanded,
                    )
                }

                is DomainItemSheetContent.MANAGELINK -> {
                    // Every callback and flow in this route comes from the sheet state itself, and
                    // no onClose is passed, so this route has no close callback from this screen.
                    RelatedItemListRoute(
                        getRelatedItemsFlow = state.getRelatedItemsFlow,
                        onSendSearchQueryEvent = state.onSendSearchQueryEvent,
                        onAddRelatedItemEvent = state.onAddRelatedItemEvent,
                        onSendUnLinkEvent= state.onSendUnLinkEvent,
                        isLoading = state.isLoading,
                        accountId = state.accountId,
                        isExpanded = isExpanded,
                        onRelatedItemClick = state.onRelatedItemClick,
                        countFlow = state.countFlow
                    )
                }

                is DomainItemSheetContent.ADDRELATEDITEM -> {
                    // The navigation result setters and the search, sort and upload callbacks are
                    // all carried by the ADDRELATEDITEM state, and only onClose and isExpanded
                    // come from this composable.
                    AddRelatedItemRoute(
                        newRelatedItemUiState = state.uistate,
                        setNavigationResult = state.navigationResult,
                        setClearNavigationResult = state.clearNavigationResult,
                        isFetchingTypeList = state.fetchingTypeList,
                        onLoadTypes = state.onLoadTypes,
                        onIdTextChanged = state.onIdTextChanged,
                        onItemTypeClicked = state.onItemTypeClicked,
                        onSort = state.onSort,
                        onRowSelect = state.onRowSelect,
                        onSearch = state.onSearch,
                        onUpload = state.onUpload,
                        onClose = { screenBottomSheetDismissSheet(scope, sheetState, raiseEvent) },
                        isExpanded = isExpanded,
                    )
                }

                is DomainItemSheetContent.MOREINFO -> {
                    // Only onClose and isExpanded are supplied here, and the asset detail
                    // callbacks come from the MOREINFO state.
                    ADDMOREDETAILSROUTE(
                        moreDetailsState = state.moreDetailsState,
                        onClose = { screenBottomSheetDismissSheet(scope, sheetState, raiseEvent) },
                        onItemTypeClicked = state.onItemTypeClicked,
                        onCloseAssetDetails = state.onCloseAssetDetails,
                        onAssetDetailsSearch = state.onAssetDetailsSearch,
                        isExpanded = isExpanded,
                    )
                }

                is DomainItemSheetContent.RELATEDITEM -> {}
                is DomainItemSheetContent.EVENTLINK -> {}
                is DomainItemSheetContent.MANAGESUBTASKLINK -> {}
                is DomainItemSheetContent.MANAGEACTIVITYREPORTLINK -> {}
                is DomainItemSheetContent.None -> {}
            }
        }
    }

    /**
     * Logs the route and then navigates to it unchanged, so the string must already be a complete
     * route for the navigator.
     */
    private fun domainItemContentLambda2_0(
        navigator: Navigator,
        routeString: String,
    ) {
        info("DomainItemScreen -  Route- $routeString")
        navigator.navigate(routeString)
    }

    /**
     * Back handling: the snackbar is always hidden first, and then exactly one branch runs,
     * checked in the order standalone attachments, draft form, then close or confirm.
     */
    private fun domainItemContentLambda6_0(
        viewModel: DomainItemViewModel,
        coroutineScope: CoroutineScope,
        onBack: () -> Unit,
        navigator: Navigator,
        externalRelatedItemTypes: Set<*>,
    ) {
        viewModel.raiseEvent(DomainItemEvents.HideSnackBar)
        // The comparison with true is made against the first element of the pair, so both false
        // and null fall through to the else branch.
        if (viewModel.showStandAloneAttachmentsScreen.value.first == true) {
            viewModel.hideStandAloneAttachmentsScreen()
        } else {
            // For example, in create mode with relateditemtype equal to FORMS_RELATED_ITEM_TYPE
            // and status "DRAFT", draft navigation runs instead of the exit flow; if
            // domainItemData is null, both comparisons are false and the normal exit path runs.
            if (viewModel.isCreate() && viewModel.domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE && viewModel.domainItemData?.status == "DRAFT") {
                coroutineScope.launch {
                    viewModel.launchDraftNavigation(
                        navigator,
                        externalRelatedItemTypes
                    )
                }
            } else {
                // When closeScreen is already true, onBack runs at once; otherwise the
                // confirmation dialog receives onBack and decides whether to call it.
                if (viewModel.domainItemUiState.value.closeScreen) onBack()
                else {
                    viewModel.showExitConfirmationDialog(onBack)
                }
            }
        }
    }

    /**
     * handleDocumentResult is suspending, so it runs in a coroutine on the given scope, and that
     * same scope is passed on for any further work it launches.
     */
    private fun domainItemContentLambda17_0(
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        isAttachmentQuickActionClicked: MutableState<Boolean>,
        documentResult: DocumentResult,
    ) {
        scope.launch {
            viewModel.handleDocumentResult(
                documentResult,
                onNavigateForResult,
                scope,
                isAttachmentQuickActionClicked,
            )
        }
    }

    /**
     * The three ids are taken from the result's target, and each one is null unless the target is
     * the matching ActivityFieldDocument or ActivityCommentDocument type.
     */
    private fun domainItemContentLambda18_0(
        viewModel: DomainItemViewModel,
        isAttachmentQuickActionClicked: MutableState<Boolean>,
        documentResult: DocumentResult,
    ) {
        // Resolve the attributeDefinitionId from ActivityFieldDocument target
        val attributeDefinitionId = when (val target = documentResult.documentActionTarget) {
            is DocumentActionTarget.ActivityFieldDocument -> target.attributeDefinitionId
            else -> null
        }
        // Resolve columnName from ActivityFieldDocument target for document dropdown fields
        val columnName = when (val target = documentResult.documentActionTarget) {
            is DocumentActionTarget.ActivityFieldDocument -> target.columnName
            else -> null
        }
        // Resolve commentId from ActivityCommentDocument target (activity comment context)
        val commentId = when (val target = documentResult.documentActionTarget) {
            is DocumentActionTarget.ActivityCommentDocument -> target.commentId
            else -> null
        }
        // Domain item screen only handles single document adds.
        if (documentResult.gallerySelectionMode == GallerySelectionMode.SINGLE) {
            // An empty documentsInfo list returns without adding anything or tracking analytics,
            // and when the list has several entries only the first is used.
            val info = documentResult.documentsInfo.firstOrNull() ?: return
            viewModel.addNewAttachment(
                parentActivityCommentId = commentId,
                filePathInDevice = info.fullPath,
                fileName = info.fileName,
                extension = info.fileExtension,
                attributeDefinitionId = attributeDefinitionId,
                dominumId = null,
                columnName = columnName,
            )
            // The analytics event is sent after addNewAttachment and records the current value of
            // isAttachmentQuickActionClicked.
            viewModel.trackAnalyticDomainItemEvent(
                DomainItemEvents.AttachDocument(
                    DocumentAddAction.DOCUMENT,
                    info.fullPath,
                    info.fileName,
                    info.fileExtension,
                    isAttachmentQuickActionClicked.value,
                ),
            )
        }
    }

    private fun domainItemContentLambda19_0(
        barcodeUiState: State<BarcodeState>,
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        scanResult: String,
    ) {
        // The log line is written for every scan, even one that is then ignored because no target
        // column is set.
        info("Barcode scanned target column: ${barcodeUiState.value.columnName} :: result: $scanResult")
        // With no target column, the scan result is dropped and no coroutine is launched.
        barcodeUiState.value.columnName?.let { column ->
            scope.launch {
                viewModel.handleBarcodeScan(
                    columnName = column,
                    scanResult = scanResult,
                )
            }
        }
    }

    private fun domainItemContentLambda20_0(
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        e: AttributeEditorUiEvent.ValueChangedEvent,
    ) {
        info("Selected: ${e.columnName} ${e.value}")
        // The current value is read before the coroutine starts, so handleValueChanged gets the
        // value from before the edit; it is null when the attribute map is null or has no entry
        // for the column.
        val currentValue = viewModel.domainItemUiState.value.attributes.domainItemAttributes?.get(e.columnName)?.value
        // The coroutine is launched on the view model's own scope rather than a composition scope,
        // so it does not depend on this screen staying composed.
        viewModel.viewModelScope.launch { viewModel.handleValueChanged(e, onNavigateForResult, currentValue) }
    }

    private fun domainItemContentLambda22_0(
        coroutineScope: CoroutineScope,
        viewModel: DomainItemViewModel,
        scope: CoroutineScope,
        onNavigateForResult: suspend (String) -> Any?,
        isAttachmentQuickActionClicked: MutableState<Boolean>,
        localUriHandler: UriHandler,
        onNavigate: (String) -> Unit,
        e: AttributeEditorUiEvent,
    ) {
        // Map capture, external URL and advanced locate events are handled here, and every other
        // event type goes to handleOtherUiEvent.
        when (e) {
            is AttributeEditorUiEvent.OnMapCaptureEvent -> {
                coroutineScope.launch {
                    viewModel.handleMapCapture(
                        onNavigateForResult,
                        e,
                        isAttachmentQuickActionClicked
                    )
                }
            }

            is AttributeEditorUiEvent.OnOpenExternalUrlEvent -> {
                viewModel.raiseEvent(DomainItemEvents.OnOpenInWeb)
                // The OnOpenInWeb event is raised even when the URL is empty, but the URI handler
                // is called only for a non-empty URL.
                if (e.url != "") scope.launch { localUriHandler.openUri(e.url) }
            }

            is AttributeEditorUiEvent.OnAdvanceLocateEvent -> {
                viewModel.raiseEvent(DomainItemEvents.OnAdvanceLocateEvent)
                // If domainItemData or its internalid is null, the item id falls back to 0L, and a
                // missing destination geometry is shown as a warning snackbar through onShowError.
                viewModel.quickActionDelegate.handleAdvanceLocate(
                    itemId = viewModel.domainItemData?.internalid ?: 0L,
                    onShowError = {
                        viewModel.showSnackBarMessage(
                            text(SharedRes.strings.missing_destination_geometry),
                            SnackbarType.WARNING,
                        )
                    },
                    onNavigate = { onNavigate(it) },
                )
            }

            else -> {
                // These other events are handled on coroutineScope, the same scope used for map
                // capture, not on scope.
                coroutineScope.launch {
                    viewModel.handleOtherUiEvent(
                        e,
                        onNavigate,
                        onNavigateForResult,
                    )
                }
            }
        }
    }

    private fun domainItemContentLambda24_0(
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        onNavigate: (String) -> Unit,
        it: DomainItemEvents,
    ) {
        // The trailing lambda passes the route string it receives, which shadows the outer it, to
        // onNavigate.
        viewModel.raiseEvent(it, onNavigateForResult) { onNavigate(it) }
    }

}
