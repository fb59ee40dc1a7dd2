/*
 * Carries out the answer to a dialog on the domain item screen, choosing work first by the button
 * pressed and then by the dialog's tag. Positive, negative and neutral answers each handle their
 * own tags, and any tag or action not handled here goes to actionsDrillDownHelper along with the
 * current domainItemData. Handled cases read their inputs from dialogState.extraArgs, act on
 * repositories or on UI fields, and most of them end by clearing the dialog with
 * updateDialogState(null). Leaving the screen and opening a detail happen only through the onBack
 * and onNavigate callbacks given by the caller.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * As an extension of DomainItemViewModel it uses the model's own state, such as _domainItemUiState
 * and its helpers, directly; it is suspend, so it must be called from a coroutine.
 */
internal suspend fun DomainItemViewModel.runDialogActions(
    dialogState: DialogState,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    when (dialogState.performedAction) {
        DialogAction.POSITIVE -> {
            when (dialogState.tag) {
                DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                        // The form is saved with the "DRAFT" status first; in create mode the
                        // classification check runs after that save and before onBack.
                        onSaveEvent("DRAFT", false)
                        if (isCreate) {
                            checkAndSwitchClassification()
                        }
                        onBack()
                        // The dialog is cleared only after onBack has been called.
                        dialogDelegate.updateDialogState(null)
                    }

                DialogTag.CONFIRM_ATTRIBUTE_ROW_DELETE -> {
                    // For this tag the DOMAIN_ITEM_INTERNAL_ID argument holds the attribute's
                    // column name, and it must be a String here.
                    val columnName =
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as String
                    // DELETABLE_ITEM holds the value written back to the field, not the deleted
                    // row itself.
                    val newList = dialogState.extraArgs?.get(
                        ExtraArgKey.DELETABLE_ITEM,
                    )
                    with(_domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)) {
                        // Cost line item fields keep their rows inside a DynamicCommitmentValue,
                        // so only its newList is replaced by copy and the value's other properties
                        // stay; if the value is not a DynamicCommitmentValue the field becomes
                        // null. A missing attribute or any other field type takes the else branch
                        // and gets the list directly.
                        if (this?.fieldType == FieldType.FieldTypeCostLineItemsList) {
                            updateField(
                                columnName,
                                (this.value as? DynamicCommitmentValue)?.copy(newList = newList),
                            )
                            dialogDelegate.updateDialogState(null)
                        } else {
                            updateField(columnName, newList)
                            dialogDelegate.updateDialogState(null)
                        }
                    }
                }

                // A positive answer here only leaves the screen; nothing is saved.
                DialogTag.ACTIVITY_REMOVED_FROM_SERVER -> {
                    onBack()
                    dialogDelegate.updateDialogState(null)
                }
                // These three tags pass the whole state to handleScriptDialogAction; this branch
                // does not clear the dialog itself.
                DialogTag.ALERT_WITH_WARNING,
                DialogTag.ALERT_WITH_PROMPT,
                DialogTag.VALIDATION_FAIL,
                    -> {
                    handleScriptDialogAction(dialogState)
                    }
                else -> {
                    // Remaining positive tags go to the shared helper, which gets the view model's
                    // scope and current data.
                    actionsDrillDownHelper.handleDialogActions(
                        dialogState = dialogState,
                        viewModelScope = viewModelScope,
                        data = domainItemData,
                    )
                }
            }
        }
        DialogAction.NEGATIVE -> {
            // Unlike the neutral answer to the same tag, this opens the detail without deleting
            // any drafts; a missing column name becomes an empty string.
            if (dialogState.tag == DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD) {
                (dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as? Long)?.let {
                    val attributeColumnName =
                        dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)?.toString()
                            ?: ""

                    navigateToDetail(it, attributeColumnName, onNavigate = onNavigate)
                }
                // The dialog is cleared even when the id is missing or not a Long.
                dialogDelegate.updateDialogState(null)
            } else {
                actionsDrillDownHelper.handleDialogActions(
                    dialogState = dialogState,
                    viewModelScope = viewModelScope,
                    data = domainItemData,
                )
            }
        }
        DialogAction.NEUTRAL -> {
            when (dialogState.tag) {
                // The item is marked for deletion only when the id argument is a Long; either way
                // the dialog is closed.
                DialogTag.CONFIRM_DELETE_OR_CANCEL_FORM -> {
                    (
                        dialogState.extraArgs?.get(
                            ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID,
                        ) as? Long
                    )?.let {
                        domainItemRepository.markDomainItemForDeletion(it)
                    }
                    dialogDelegate.updateDialogState(null)
                }
                DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                    // the item is still a draft, so the inserted draft is deleted
                    if (domainItemData?.status == "DRAFT") {
                        domainItemData?.let {
                            domainItemRepository.deleteDraftedDomainItem(
                                it.internalid,
                            )
                        }
                    }
                    // The tree for the screen's domainItemId is discarded whether or not the item
                    // was a draft, then the screen is left.
                    createDomainItemHelper.discardDomainItemTree(domainItemId)
                    onBack()
                    dialogDelegate.updateDialogState(null)
                }
                DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                    (dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as? Long)?.let {
                        // delete the drafts and open the detail only if that succeeded
                        if (domainItemRepository.deleteDraftedDomainItem(it, true)) {
                            val attributeColumnName =
                                dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)
                                    ?.toString()
                                    ?: ""
                            navigateToDetail(it, attributeColumnName, onNavigate = onNavigate)
                        }
                        // Discarding the tree and the success snackbar do not depend on the
                        // deletion result; only navigation does.
                        createDomainItemHelper.discardDomainItemTree(it)
                        showSnackBarMessage(
                            text(SharedRes.strings.discard_draft_success),
                            snackbarType = SnackbarType.SUCCESS,
                        )
                    }
                    dialogDelegate.updateDialogState(null)
                }
                // DELETABLE_ITEM is checked against both attachment item types in turn, and each
                // matching type marks its attachment deleted for the current item's internalid.
                DialogTag.ATTACHMENT_DELETE_CONFIRMATION -> {
                    (dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM) as? AttachmentListDisplayItem)?.let {
                        attachmentRepositoryInterface.markAsDeletedAttachment(
                            domainItemData?.internalid,
                            it.attachmentId,
                        )
                        // The first attribute with the same definition id is looked up, and only a
                        // file or folder field is cleared and has its attachment removed from the
                        // state.
                        it.attributeDefinitionId?.let { attributeDefinitionId ->
                            _domainItemUiState.value.attributes.domainItemAttributes?.values?.find { attributeUiState -> attributeUiState.attributeDefinitionId == attributeDefinitionId }
                                ?.let { attributeUiState ->
                                    if (attributeUiState.fieldType == FieldType.FieldTypeFile || attributeUiState.fieldType == FieldType.FieldTypeFolder) {
                                        updateField(attributeUiState.columnName, null)
                                        removeAttachment(attributeDefinitionId)
                                    }
                                }
                        }
                    }
                    (dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM) as? SignatureAttachmentDisplayItem)?.let {
                        // Signature items go through the same steps as list items: mark deleted,
                        // then clear a linked file or folder field.
                        attachmentRepositoryInterface.markAsDeletedAttachment(
                            domainItemData?.internalid,
                            it.attachmentId,
                        )
                        it.attributeDefinitionId?.let { attributeDefinitionId ->
                            _domainItemUiState.value.attributes.domainItemAttributes?.values?.find { attributeUiState -> attributeUiState.attributeDefinitionId == attributeDefinitionId }
                                ?.let { attributeUiState ->
                                    if (attributeUiState.fieldType == FieldType.FieldTypeFile || attributeUiState.fieldType == FieldType.FieldTypeFolder) {
                                        updateField(attributeUiState.columnName, null)
                                        removeAttachment(attributeDefinitionId)
                                    }
                                }
                        }
                    }
                    dialogDelegate.updateDialogState(null)
                    // formModified is called for every answer to this tag, even when neither cast
                    // matched.
                    formModified()
                }

                else -> {
                    actionsDrillDownHelper.handleDialogActions(
                        dialogState = dialogState,
                        viewModelScope = viewModelScope,
                        data = domainItemData,
                    )
                }
            }
        }

        else -> {
            // Actions other than the three buttons are all passed to the shared helper.
            actionsDrillDownHelper.handleDialogActions(
                dialogState = dialogState,
                viewModelScope = viewModelScope,
                data = domainItemData,
            )
        }
    }
}
