/*
 * Wraps reads and writes of the Compose State and MutableState holders used by the domain item
 * content, plus handlers that turn sheet state changes, attachment events, action picks and quick
 * action picks into view model updates or AttributeEditorUiEvent callbacks. Each read helper
 * returns the holder's value at call time, so a read made during composition subscribes the caller
 * to that state. Each write helper replaces the value, which makes readers of that holder
 * recompose. The handlers keep no state of their own and act only on the holders, view model and
 * callbacks passed in.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.ExtraArgKey

// Helpers that read and write the Compose state of the domain item content, and callbacks that
// handle its sheets, attachments and quick actions.
object DomainItemScreen {
    private fun readShowDPDDocumentPicker(showDPDDocumentPicker: State<Boolean>): Boolean {
        return showDPDDocumentPicker.value
    }
    private fun readShowAttributesEditorView(showAttributesEditorView: State<Boolean>): Boolean {
        return showAttributesEditorView.value
    }
    private fun readDomainItemSheetContent(domainItemSheetContent: State<DomainItemSheetContent>): DomainItemSheetContent {
        return domainItemSheetContent.value
    }
    private fun readDocumentsUiState(documentsUiState: State<DocumentsState>): DocumentsState {
        return documentsUiState.value
    }
    private fun readBarcodeUiState(barcodeUiState: State<BarcodeState>): BarcodeState {
        return barcodeUiState.value
    }
    private fun readSyncProgressViewState(syncProgressViewState: State<SyncProgressState>): SyncProgressState {
        return syncProgressViewState.value
    }
    /**
     * The read and write pair below works on one shared MutableState, so a write here is seen by
     * every later read of the same holder.
     */
    private fun readIsAttachmentQuickActionClicked(isAttachmentQuickActionClicked: MutableState<Boolean>): Boolean {
        return isAttachmentQuickActionClicked.value
    }
    private fun writeIsAttachmentQuickActionClicked(isAttachmentQuickActionClicked: MutableState<Boolean>, value: Boolean) {
        isAttachmentQuickActionClicked.value = value
    }
    private fun readOnFieldValueChanged(
        onFieldValueChanged: MutableState<(AttributeEditorUiEvent.ValueChangedEvent) -> Unit>
    ): (AttributeEditorUiEvent.ValueChangedEvent) -> Unit {
        return onFieldValueChanged.value
    }
    private fun readOnUiEvent(
        onUiEvent: MutableState<(AttributeEditorUiEvent) -> Unit>
    ): (AttributeEditorUiEvent) -> Unit {
        return onUiEvent.value
    }
    private fun readShowBottomSheetActionButtons(showBottomSheetActionButtons: State<Boolean>): Boolean {
        return showBottomSheetActionButtons.value
    }
    private fun readShowAttachmentsSheet(showAttachmentsSheet: MutableState<Boolean>): Boolean {
        return showAttachmentsSheet.value
    }
    private fun writeShowAttachmentsSheet(showAttachmentsSheet: MutableState<Boolean>, value: Boolean) {
        showAttachmentsSheet.value = value
    }
    private fun readAttachmentTarget(attachmentTarget: MutableState<DocumentActionTarget>): DocumentActionTarget {
        return attachmentTarget.value
    }
    private fun writeAttachmentTarget(attachmentTarget: MutableState<DocumentActionTarget>, value: DocumentActionTarget) {
        attachmentTarget.value = value
    }
    /**
     * Returns the pair as one value, so the flag and the attachment list read here come from the
     * same state value.
     */
    private fun readShowStandAloneAttachmentsScreen(
        showStandAloneAttachmentsScreen: State<Pair<Boolean, List<AttachmentListDisplayItem>>>
    ): Pair<Boolean, List<AttachmentListDisplayItem>> {
        return showStandAloneAttachmentsScreen.value
    }
    private fun readShowAddAttachmentsSheet(showAddAttachmentsSheet: State<FieldAddAttachmentSheetState>): FieldAddAttachmentSheetState {
        return showAddAttachmentsSheet.value
    }

    // No-op handlers.
    private fun ignoreDomainItemEvent(event: DomainItemEvents) = Unit
    private fun ignoreValueChangedEvent(event: AttributeEditorUiEvent.ValueChangedEvent) = Unit
    private fun ignoreAttributeEditorUiEvent(event: AttributeEditorUiEvent) = Unit
    private fun ignoreBoolean(value: Boolean) = Unit

    /**
     * Decides whether the sheet may move to sheetValue and returns true in every branch, so no
     * change is refused. Moving to Expanded clears the view model's halfExpand flag. Moving to
     * PartiallyExpanded sets peekHeight. Hidden changes nothing. Example: a drag to
     * PartiallyExpanded writes 350.dp into peekHeight, then returns true.
     */
    private fun confirmSheetValueChange(
        viewModel: DomainItemViewModel,
        peekHeight: MutableState<Dp>,
        sheetValue: SheetValue
    ): Boolean {
        info("confirmValueChange - sheetValue = $sheetValue")
        when (sheetValue) {
            SheetValue.Hidden -> Unit
            SheetValue.Expanded -> {
                viewModel.halfExpand.value = false
            }

            SheetValue.PartiallyExpanded -> {
                // Overwrites any earlier peek height whenever this branch runs.
                peekHeight.value = 350.dp
            }
        }
        return true
    }
    /**
     * Wraps the attachments event in a ValueChangedEvent whose first argument is an empty string.
     * Attachment events therefore reach the same callback as field value changes.
     */
    private fun onAttachmentsUiEvent(
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        event: TypeViewAttachmentsUIEvent
    ) {
        onFieldValueChanged(AttributeEditorUiEvent.ValueChangedEvent("", event))
    }
    private fun onDomainItemActionSelected(
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        actionId: String
    ) {
        // Logs the id before dispatch. The id is passed on unchanged inside a
        // DomainItemActionEvent.
        info("Action selected: $actionId")
        onUiEvent(AttributeEditorUiEvent.DomainItemActionEvent(actionId))
    }
    /**
     * Looks up the value stored under RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME in the item's
     * quickActionData. If that lookup yields null, no event is sent. Otherwise the value's string
     * form becomes the argument of one OnAddChildDomainItemEvent. Example: an item with a column
     * name under that key dispatches one event carrying that name. An item without the key is
     * ignored.
     */
    private fun onQuickActionItemSelected(
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        quickActionItem: QuickActionItems
    ) {
        quickActionItem.let {
            val attributeColumnName = it.quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME]
            attributeColumnName?.let { onUiEvent(AttributeEditorUiEvent.OnAddChildDomainItemEvent(attributeColumnName.toString())) }
        }
    }
}
