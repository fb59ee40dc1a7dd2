/*
 * Ties the domain item screen's Compose state, its DomainItemViewModel and its dialogs together.
 * Small accessors read and write State and MutableState holders for sheet visibility, the
 * attachment target and the open-in-web flag, so writes reach whatever composables read those
 * holders. Events go to the view model's raiseEvent, with or without the navigation callbacks.
 * DialogHost wires DialogComposable to two remembered lambdas: a list selection runs the dialog's
 * own onSelected or a view-model fallback, and a dialog result goes to handleDialogActions before
 * any cancel callback. handleAttributeSelected picks a signature dialog, an attachments sheet
 * coroutine or a child-item event from an attribute's field type.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.common.typeviews.signature.createTypeViewSignatureDisplayItem
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

object DomainItemScreen {
    private fun raiseDomainItemEvent(
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (route: String) -> Any?,
        onNavigate: (route: String) -> Unit,
        domainItemEvent: DomainItemEvents
    ) {
        // Passes both navigation callbacks along: the suspend one returns a result from the route,
        // and the plain one returns nothing.
        viewModel.raiseEvent(domainItemEvent, onNavigateForResult, onNavigate)
    }

    private fun isBottomSheetActionButtonsShown(showBottomSheetActionButtons: State<Boolean>): Boolean {
        return showBottomSheetActionButtons.value
    }

    private fun isAttachmentsSheetShown(showAttachmentsSheet: MutableState<Boolean>): Boolean {
        return showAttachmentsSheet.value
    }

    private fun setAttachmentsSheetShown(showAttachmentsSheet: MutableState<Boolean>, shown: Boolean) {
        showAttachmentsSheet.value = shown
    }

    private fun isOpenInWebEnabled(isOpenInWebEnabled: MutableState<Boolean>): Boolean {
        return isOpenInWebEnabled.value
    }

    /**
     * Unlike the other accessors this one is internal, so other code in the module can turn
     * open-in-web on or off.
     */
    internal fun setOpenInWebEnabled(isOpenInWebEnabled: MutableState<Boolean>, enabled: Boolean) {
        isOpenInWebEnabled.value = enabled
    }

    private fun getAttachmentTarget(attachmentTarget: MutableState<DocumentActionTarget?>): DocumentActionTarget? {
        return attachmentTarget.value
    }

    private fun setAttachmentTarget(attachmentTarget: MutableState<DocumentActionTarget?>, target: DocumentActionTarget?) {
        attachmentTarget.value = target
    }

    // Remembers which target the attachments sheet is for and shows or hides the sheet
    private fun showAttachmentsSheetFor(
        attachmentTarget: MutableState<DocumentActionTarget?>,
        showAttachmentsSheet: MutableState<Boolean>,
        documentActionTarget: DocumentActionTarget,
        showAttachment: Boolean
    ) {
        // The target is stored even when showAttachment is false, so hiding the sheet still
        // overwrites the remembered target.
        setAttachmentTarget(attachmentTarget, documentActionTarget)
        setAttachmentsSheetShown(showAttachmentsSheet, showAttachment)
    }

    private fun onAttachmentQuickActionClicked(isAttachmentQuickActionClicked: MutableState<Boolean>, isClicked: Boolean) {
        setAttachmentQuickActionClicked(isAttachmentQuickActionClicked, isClicked)
    }

    private fun getStandAloneAttachmentsScreen(
        showStandAloneAttachmentsScreen: State<Pair<Boolean, List<AttachmentListDisplayItem>>>
    ): Pair<Boolean, List<AttachmentListDisplayItem>> {
        return showStandAloneAttachmentsScreen.value
    }

    private fun getAddAttachmentsSheetState(
        showAddAttachmentsSheet: State<FieldAddAttachmentSheetState>
    ): FieldAddAttachmentSheetState {
        return showAddAttachmentsSheet.value
    }

    /**
     * Routes a dialog list click. The dialog's own onSelected gets the composable's
     * coroutineScope, while the fallback runs on the view model's viewModelScope instead. A null
     * item reaches onSelected as null and reaches the fallback as a null clickedItemId.
     */
    private fun handleDialogListSelection(
        dialogState: DialogState,
        coroutineScope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (route: String) -> Any?,
        item: DialogListContentItem?,
        passedArgs: Map<String, Any?>
    ) {
        // Testing onSelected explicitly, rather than relying only on ?.invoke, sends a missing
        // callback to the logged fallback instead of silently dropping the click.
        if (dialogState.onSelected != null) {
            dialogState.onSelected?.invoke(item, passedArgs, coroutineScope)
        } else {
            warn("DomainItemScreen dialog - expected onSelected to have a value, but it did not.")
            // fallback to back-up method - call back to the Model and to business logic to process item clicked
            viewModel.actionsDrillDownHelper.onDialogListItemSelected(
                clickedDialogState = dialogState,
                clickedItemId = item?.itemId,
                passedArgs = passedArgs,
                navigateForResultCallback = createFunWithCast(onNavigateForResult),
                coroutineScope = viewModel.viewModelScope
            )
        }
    }

    private fun handleDialogResult(
        viewModel: DomainItemViewModel,
        onBack: () -> Unit,
        onNavigate: (route: String) -> Unit,
        dialogState: DialogState
    ) {
        // The view model handles every action first. onCancelled runs afterwards and only when
        // performedAction is NEGATIVE, so positive or other outcomes never reach it.
        viewModel.handleDialogActions(dialogState = dialogState, onBack = onBack, onNavigate = onNavigate)

        // Check if dialog was cancelled and call the onCancelled callback
        if (dialogState.performedAction == DialogAction.NEGATIVE) {
            dialogState.onCancelled?.invoke()
        }
    }

    @Composable
    private fun DialogHost(
        dialogState: DialogState,
        coroutineScope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (route: String) -> Any?,
        onBack: () -> Unit,
        onNavigate: (route: String) -> Unit
    ) {
        // Rebuilt only when one of these four keys changes, so DialogComposable keeps the same
        // lambda instance across recompositions with the same dialog.
        val onItemSelected = remember(dialogState, coroutineScope, viewModel, onNavigateForResult) {
            { item: DialogListContentItem?, passedArgs: Map<String, Any?> ->
                handleDialogListSelection(
                    dialogState = dialogState,
                    coroutineScope = coroutineScope,
                    viewModel = viewModel,
                    onNavigateForResult = onNavigateForResult,
                    item = item,
                    passedArgs = passedArgs
                )
            }
        }
        // dialogState is not a key here because the lambda acts on the DialogState that
        // DialogComposable passes back, and handleDialogResult reads performedAction from that
        // object.
        val onDialogAction = remember(viewModel, onBack, onNavigate) {
            { dialogAction: DialogState ->
                handleDialogResult(
                    viewModel = viewModel,
                    onBack = onBack,
                    onNavigate = onNavigate,
                    dialogState = dialogAction
                )
            }
        }
        DialogComposable(
            dialogState = dialogState,
            onItemSelected = onItemSelected,
            onDialogAction = onDialogAction
        )
    }

    private fun handleScriptDialogPositive(
        dialogState: DialogState,
        viewModel: DomainItemViewModel,
        userInput: String
    ) {
        // Sends a copy with performedAction set to POSITIVE and leaves the caller's dialogState
        // unchanged.
        viewModel.handleScriptDialogAction(dialogState.copy(performedAction = DialogAction.POSITIVE))
    }

    private fun updateDocuments(viewModel: DomainItemViewModel, it: DocumentsState?) {
        // A null state is skipped, so the view model keeps its current documents UI state.
        it?.let {
            viewModel.updateDocumentsUiState(it)
        }
    }

    private fun updateBarcode(viewModel: DomainItemViewModel, it: BarcodeState?) {
        // A null state is skipped, so the view model keeps its current barcode UI state.
        it?.let {
            viewModel.updateBarcodeUiState(it)
        }
    }

    private fun raiseDefaultEvent(viewModel: DomainItemViewModel, it: DomainItemEvents) {
        // Uses the raiseEvent overload without navigation callbacks, unlike raiseDomainItemEvent.
        viewModel.raiseEvent(it)
    }

    // Callbacks for Content that ignore what they receive
    private fun ignoreDomainItemEvent(event: DomainItemEvents) {
    }

    private fun ignoreValueChangedEvent(event: AttributeEditorUiEvent.ValueChangedEvent) {
    }

    private fun ignoreAttributeEditorUiEvent(event: AttributeEditorUiEvent) {
    }

    private fun ignoreBooleanChange(value: Boolean) {
    }

    /**
     * Chooses an action from the selected attribute's field type. A null attribute has a null
     * fieldType and, like any type not listed, falls to the empty else branch. The signature
     * display item is written into the displaySignature Ref box rather than returned, so it is
     * available after this call.
     */
    private fun handleAttributeSelected(
        attribute: AttributeUiState?,
        coroutineScope: CoroutineScope,
        showSignatureDialog: MutableState<Boolean?>,
        displaySignature: Ref.ObjectRef<Any?>,
        onUiEvent: (event: AttributeEditorUiEvent) -> Unit,
        onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
        onAttachQuickActionClicked: (Boolean) -> Unit,
        attachmentsSheetState: SheetState
    ) {
        when (attribute?.fieldType) {
            // SIGNATURE and INITIALS share one branch. attribute is smart-cast to non-null here
            // because a null attribute yields a null fieldType, which cannot match these
            // constants.
            FieldType.SIGNATURE,
            FieldType.INITIALS -> {
                showSignatureDialog.value = true
                displaySignature.element =
                    createTypeViewSignatureDisplayItem(attribute)
            }

            FieldType.ATTACHMENTS -> {
                // Launched on the given scope so handleAttributeSelected returns at once, while
                // attachmentSheetCoroutine works with the sheet state and the two callbacks.
                coroutineScope.launch {
                    attachmentSheetCoroutine(
                        onAttachEvent,
                        onAttachQuickActionClicked,
                        attachmentsSheetState
                    )
                }
            }

            // MASTER_DETAIL sends an OnAddChildDomainItemEvent keyed by the attribute's columnName
            // through onUiEvent instead of changing local state.
            FieldType.MASTER_DETAIL -> onUiEvent(
                AttributeEditorUiEvent.OnAddChildDomainItemEvent(
                    attribute.columnName
                )
            )

            else -> {}
        }
    }
}
