/*
 * Routes the button a user pressed in a dialog to the right follow-up on the domain item screen.
 * The choice is made first by which button was pressed and then by the dialog's tag. Handled tags
 * save or discard drafts, navigate, update attribute fields or mark attachments and items as
 * deleted, and most of these branches then clear the dialog state. Any pressed-button and tag pair
 * not matched here is passed to actionsDrillDownHelper, along with viewModelScope and the current
 * domainItemData.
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

/** Handles dialog actions for [DomainItemViewModel]. */
internal suspend fun DomainItemViewModel.handleDialogActions(
    dialogState: DialogState,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Each branch reads its inputs from dialogState.extraArgs, so a missing or wrongly typed
    // argument skips that step instead of throwing. The one exception is
    // requireAttributeColumnName, whose cast is not nullable.
    when (dialogState.performedAction) {
        DialogAction.POSITIVE -> {
            when (dialogState.tag) {
                DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                    // The item is saved with status DRAFT before leaving the screen, and the
                    // current CI unit value is left unchanged. In create mode, the classification
                    // check then runs before onBack.
                    onSaveEvent("DRAFT", updateCIUnitValue = false)
                    if (isCreate()) {
                        checkAndSwitchClassification()
                    }
                    onBack()
                    dialogDelegate.updateDialogState(null)
                }

                // Script-driven alerts and validation failures are handled by
                // handleScriptDialogAction, which receives the whole dialog state.
                DialogTag.ALERT_WITH_WARNING,
                DialogTag.ALERT_WITH_PROMPT,
                DialogTag.VALIDATION_FAIL,
                -> handleScriptDialogAction(dialogState)

                DialogTag.ACTIVITY_REMOVED_FROM_SERVER -> {
                    onBack()
                    dialogDelegate.updateDialogState(null)
                }

                else -> actionsDrillDownHelper.handleDialogActions(dialogState, viewModelScope, domainItemData)
            }
        }

        DialogAction.NEGATIVE -> {
            // The negative button on the apply-or-discard prompt opens the existing item.
            // Navigation happens only when the extra args carry a Long id, and the dialog is
            // closed in either case.
            if (DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD == dialogState.tag) {
                requireAttributeId(dialogState)?.let { domainItemId ->
                    navigateToDetail(domainItemId, attributeColumnName(dialogState), onNavigate)
                }
                dialogDelegate.updateDialogState(null)
            } else {
                actionsDrillDownHelper.handleDialogActions(
                    dialogState,
                    viewModelScope,
                    domainItemData,
                )
            }
        }

        DialogAction.NEUTRAL -> {
            when (dialogState.tag) {
                DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                    requireAttributeId(dialogState)?.let { domainItemId ->
                        if (domainItemRepository.deleteDraftedDomainItem(domainItemId, true)) {
                            navigateToDetail(domainItemId, attributeColumnName(dialogState), onNavigate)
                        }
                        createDomainItemHelper.discardDomainItemTree(domainItemId)
                        showSnackBarMessage(
                            text(SharedRes.strings.discard_draft_success),
                            SnackbarType.SUCCESS,
                        )
                    }
                    dialogDelegate.updateDialogState(null)
                }
                DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                    // The stored record is deleted only when the loaded item has status DRAFT. The
                    // in-memory tree is discarded for domainItemId and the screen is left whatever
                    // the status.
                    if (domainItemData?.status == "DRAFT") {
                        domainItemData?.let {
                            domainItemRepository.deleteDraftedDomainItem(it.internalid)
                        }
                    }
                    createDomainItemHelper.discardDomainItemTree(domainItemId)
                    onBack()
                    dialogDelegate.updateDialogState(null)
                }

                DialogTag.CONFIRM_ATTRIBUTE_ROW_DELETE -> {
                    val attrColumnName = requireAttributeColumnName(dialogState)
                    val newList = dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM)
                    val attr = _domainItemUiState.value.attributes.domainItemAttributes?.get(attrColumnName)

                    // Cost line item fields keep their DynamicCommitmentValue wrapper, and only
                    // its newList is replaced. If the current value is not a
                    // DynamicCommitmentValue, newListWrap is null and the field is set to null.
                    // Every other field type takes the list as it is.
                    if (attr?.fieldType == FieldType.FieldTypeCostLineItemsList) {
                        val newCommitment = attr.value as? DynamicCommitmentValue
                        val newListWrap = newCommitment?.copy(newList = newList)
                        updateField(attrColumnName, newListWrap)
                    } else {
                        updateField(attrColumnName, newList)
                    }
                    dialogDelegate.updateDialogState(null)
                }

                DialogTag.ATTACHMENT_DELETE_CONFIRMATION -> {
                    // The deletion is marked against the loaded item's internalid. For a file or
                    // folder attribute, the field is also cleared and the attachment removed.
                    val deletableItem = dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM) as? AttachmentListDisplayItem
                    deletableItem?.let { item ->
                        attachmentRepositoryInterface.markAsDeletedAttachment(domainItemData?.internalid, item.attachmentId)
                        item.attributeDefinitionId?.let { attrDefId ->
                            val ui = findAttribute(attrDefId)
                            // isFileOrFolder returns false for a null ui, so ui is non-null inside
                            // this block.
                            if (isFileOrFolder(ui)) {
                                updateField(ui!!.columnName, null)
                                removeAttachment(attrDefId)
                            }
                        }
                    }
                    // The same DELETABLE_ITEM argument is also tried as a signature item.
                    // Whichever cast succeeds runs the same delete, clear and remove steps.
                    val signatureDeletableItem =
                        dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM) as? SignatureAttachmentDisplayItem
                    signatureDeletableItem?.let { item ->
                        attachmentRepositoryInterface.markAsDeletedAttachment(domainItemData?.internalid, item.attachmentId)
                        item.attributeDefinitionId?.let { attrDefId ->
                            val ui = findAttribute(attrDefId)
                            if (isFileOrFolder(ui)) {
                                updateField(ui!!.columnName, null)
                                removeAttachment(attrDefId)
                            }
                        }
                    }
                    dialogDelegate.updateDialogState(null)
                    // The form is flagged as modified even when neither cast matched.
                    formModified()
                }
                DialogTag.CONFIRM_DELETE_OR_CANCEL_FORM -> {
                    // Only a Long stored under DOMAIN_ITEM_INTERNAL_ID is marked for deletion.
                    // Without one, the dialog is simply closed.
                    dialogState.extraArgs?.let { extraArg ->
                        val domainItemId = extraArg[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID] as? Long
                        domainItemId?.let {
                            domainItemRepository.markDomainItemForDeletion(it)
                        }
                    }
                    dialogDelegate.updateDialogState(null)
                }

                else -> actionsDrillDownHelper.handleDialogActions(
                    dialogState,
                    viewModelScope,
                    domainItemData,
                )
            }
        }

        else -> actionsDrillDownHelper.handleDialogActions(
            dialogState,
            viewModelScope,
            domainItemData,
        )
    }
}

/**
 * Returns null when there are no extra args or the stored value is not a Long.
 */
private fun DomainItemViewModel.requireAttributeId(dialogState: DialogState): Long? =
    dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as? Long

private fun DomainItemViewModel.requireAttributeColumnName(dialogState: DialogState): String =
    dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as String

/**
 * The stored value is turned into text with toString. If it is absent, an empty string is used.
 */
private fun DomainItemViewModel.attributeColumnName(dialogState: DialogState): String =
    dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)?.toString() ?: ""

/**
 * Scans every attribute in the current UI state and returns the first one with a matching
 * definition id. It returns null if none match or the attribute map is null.
 */
private fun DomainItemViewModel.findAttribute(attributeDefinitionId: String): AttributeUiState? {
    return _domainItemUiState.value.attributes.domainItemAttributes?.values?.find {
        it.attributeDefinitionId == attributeDefinitionId
    }
}

/**
 * Compares the field type against the file and folder types. A null attribute gives a null field
 * type, which matches neither, so the result is false.
 */
private fun DomainItemViewModel.isFileOrFolder(attributeUiState: AttributeUiState?): Boolean {
    return (FieldType.FieldTypeFile == attributeUiState?.fieldType || FieldType.FieldTypeFolder == attributeUiState?.fieldType)
}
