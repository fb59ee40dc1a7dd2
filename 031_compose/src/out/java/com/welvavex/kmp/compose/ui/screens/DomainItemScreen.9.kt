/*
 * Holds the private helpers behind the item screen's dialogs, bottom sheet and attachment
 * controls. The attachment helpers write straight into MutableState holders owned by the caller.
 * SheetDialogContent and DialogContent each wrap onItemSelected and onActionClicked in remembered
 * lambdas and pass them to DialogComposable. A list selection goes to the dialog's own onSelected
 * handler when one is set, and otherwise to the view model's drill-down helper. A negative action
 * that has a cancel handler also hides the sheet through dismissDialog, and the remaining helpers
 * forward non-null states and events to the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * The opt-in is needed because SheetState belongs to the experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
object DomainItemScreen {

    private fun onAttachmentTargetSelected(
        attachmentTarget: MutableState<DocumentActionTarget>,
        showAttachmentsSheet: MutableState<Boolean>,
        documentActionTarget: DocumentActionTarget,
        showAttachment: Boolean
    ) {
        // Target and visibility are written together, so the sheet is shown or hidden along with
        // the target it was given.
        attachmentTarget.value = documentActionTarget
        showAttachmentsSheet.value = showAttachment
    }

    private fun onAttachmentQuickActionClicked(
        isAttachmentQuickActionClicked: MutableState<Boolean>,
        isClicked: Boolean
    ) {
        isAttachmentQuickActionClicked.value = isClicked
    }

    // Hides the sheet and, once it is no longer visible, clears the dialog and notifies cancellation.
    private fun dismissDialog(
        scope: CoroutineScope,
        sheetState: SheetState,
        viewModel: DomainItemViewModel,
        dialogState: DialogState
    ) {
        // invokeOnCompletion also runs when the launched coroutine is cancelled, which is why
        // visibility is checked first; if hiding is interrupted and the sheet stays visible, the
        // dialog state is kept and onCancelled is not called.
        scope.launch {
            sheetState.hide()
        }.invokeOnCompletion {
            if (!sheetState.isVisible) {
                viewModel.dialogDelegate.updateDialogState(null)
                dialogState.onCancelled?.invoke()
            }
        }
    }

    private fun onItemSelected(
        dialogState: DialogState,
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        selectedItem: DialogListContentItem?,
        extraArgs: Map<ExtraArgKey, Any>
    ) {
        // A set onSelected gets the composition's scope, while the fallback below runs on
        // viewModelScope, so fallback work is tied to the view model rather than to this
        // composition.
        if (dialogState.onSelected != null) {
            dialogState.onSelected?.invoke(selectedItem, extraArgs, scope)
        } else {
            // The warning does not stop the selection; the fallback path still runs.
            warn("DomainItemScreen dialog - expected onSelected to have a value, but it did not.")
            // Narrows the navigation result to DomainItemResult, logging any other non-null type.
            val navigateForResult: suspend (String) -> DomainItemResult? = { param ->
                when (val result = onNavigateForResult(param)) {
                    null -> null
                    is DomainItemResult -> result
                    else -> {
                        errorLog(
                            "Unexpected type returned from function: " +
                                result::class.simpleName + " " + onNavigateForResult
                        )
                        null
                    }
                }
            }
            // Only the item's id is passed on, so a null selectedItem reaches the helper as a null
            // id.
            viewModel.actionsDrillDownHelper.onDialogListItemSelected(
                dialogState,
                selectedItem?.itemId,
                extraArgs,
                navigateForResult,
                viewModel.viewModelScope
            )
        }
    }

    private fun onActionClicked(
        viewModel: DomainItemViewModel,
        onBack: () -> Unit,
        onNavigate: (String) -> Unit,
        scope: CoroutineScope,
        sheetState: SheetState,
        dialogState: DialogState,
        clickedDialogState: DialogState
    ) {
        // The view model always handles the click first. Dismissal follows only for a NEGATIVE
        // action whose clicked state has an onCancelled; dismissDialog then invokes the
        // onCancelled of the outer dialogState, not of clickedDialogState.
        viewModel.handleDialogActions(clickedDialogState, onBack, onNavigate)
        if (clickedDialogState.performedAction == DialogAction.NEGATIVE && clickedDialogState.onCancelled != null) {
            dismissDialog(scope, sheetState, viewModel, dialogState)
        }
    }

    @Composable
    private fun SheetDialogContent(
        dialogState: DialogState,
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        onBack: () -> Unit,
        onNavigate: (String) -> Unit,
        sheetState: SheetState
    ) {
        // The remember keys list every captured value, so the lambda is rebuilt when any of them
        // changes and DialogComposable never calls one holding a stale dialogState or scope.
        val onItemSelectedCallback = remember(dialogState, scope, viewModel, onNavigateForResult) {
            { selectedItem: DialogListContentItem?, extraArgs: Map<ExtraArgKey, Any> ->
                onItemSelected(dialogState, scope, viewModel, onNavigateForResult, selectedItem, extraArgs)
            }
        }
        val onActionClickedCallback = remember(viewModel, onBack, onNavigate, scope, sheetState, dialogState) {
            { clickedDialogState: DialogState ->
                onActionClicked(viewModel, onBack, onNavigate, scope, sheetState, dialogState, clickedDialogState)
            }
        }
        // Passing true here is the only difference from DialogContent, which leaves that parameter
        // at its default.
        DialogComposable(dialogState, true, onItemSelectedCallback, onActionClickedCallback)
    }

    @Composable
    private fun DialogContent(
        dialogState: DialogState,
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        onBack: () -> Unit,
        onNavigate: (String) -> Unit,
        sheetState: SheetState
    ) {
        val onItemSelectedCallback = remember(dialogState, scope, viewModel, onNavigateForResult) {
            { selectedItem: DialogListContentItem?, extraArgs: Map<ExtraArgKey, Any> ->
                onItemSelected(dialogState, scope, viewModel, onNavigateForResult, selectedItem, extraArgs)
            }
        }
        val onActionClickedCallback = remember(viewModel, onBack, onNavigate, scope, sheetState, dialogState) {
            { clickedDialogState: DialogState ->
                onActionClicked(viewModel, onBack, onNavigate, scope, sheetState, dialogState, clickedDialogState)
            }
        }
        // Named arguments skip the second parameter, so it keeps its default value here.
        DialogComposable(
            dialogState,
            onItemSelected = onItemSelectedCallback,
            onActionClicked = onActionClickedCallback
        )
    }

    // The entered text is not used; the dialog is submitted as a positive action.
    private fun onScriptDialogConfirmed(
        dialogState: DialogState,
        viewModel: DomainItemViewModel,
        input: String
    ) {
        // copy keeps every other field of dialogState and replaces only performedAction.
        val updatedDialogState = dialogState.copy(performedAction = DialogAction.POSITIVE)
        viewModel.handleScriptDialogAction(updatedDialogState)
    }

    private fun updateDocumentsState(viewModel: DomainItemViewModel, documentState: DocumentsState?) {
        // A null state is ignored, so the view model keeps whatever documents state it already
        // had.
        documentState?.let {
            viewModel.updateDocumentsUiState(it)
        }
    }

    private fun updateBarcodeState(viewModel: DomainItemViewModel, state: BarcodeState?) {
        // As with documents, a null barcode state leaves the view model's current barcode state
        // unchanged.
        state?.let {
            viewModel.updateBarcodeUiState(it)
        }
    }

    private fun onDomainItemEvent(viewModel: DomainItemViewModel, event: DomainItemEvents) {
        // Events go to the view model unchanged, with no filtering or handling here.
        viewModel.raiseEvent(event)
    }
}
