/*
 * Routes a button press in a domain item form dialog to its handling, first by which button was
 * pressed and then by the dialog's tag. Arguments arrive in the dialog state's extra-argument map
 * and are read back with casts, so a branch acts only when the stored value has the expected type.
 * Each branch handled here, apart from the script-alert one, closes the dialog by passing null to
 * the dialog delegate. Unmatched tags and actions go to the drill-down helper along with the view
 * model's scope and current domain item.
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
 * Handles all dialog button actions for the domain item form.
 */
internal suspend fun DomainItemViewModel.handleDialogActions(
    dialogState: DialogState,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Any action other than positive, negative or neutral falls through to the drill-down helper
    // at the bottom.
    when (dialogState.performedAction) {
        DialogAction.POSITIVE -> {
            when (dialogState.tag) {
                DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                    // The save with the "DRAFT" status string runs first. On a create flow the
                    // classification check comes next, and only then does navigation back happen.
                    onSaveEvent("DRAFT", false)
                    if (isCreate()) {
                        checkAndSwitchClassification()
                    }
                    onBack()
                    dialogDelegate.updateDialogState(null)
                }

                DialogTag.CONFIRM_ATTRIBUTE_ROW_DELETE -> {
                    val columnName =
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as String
                    val newList = dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM)

                    val attribute =
                        _domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)
                    // Cost line item fields keep their rows inside a DynamicCommitmentValue. The
                    // replacement list is copied into that wrapper rather than replacing the whole
                    // value.
                    if (attribute?.fieldType == FieldType.FieldTypeCostLineItemsList) {
                        // If the current value is not a DynamicCommitmentValue, newValue is null
                        // and the field is updated to null.
                        val newValue = attribute?.value as? DynamicCommitmentValue
                        updateField(columnName, newValue?.copy(items = newList))
                    } else {
                        updateField(columnName, newList)
                    }
                    dialogDelegate.updateDialogState(null)
                }

                DialogTag.ACTIVITY_REMOVED_FROM_SERVER -> {
                    onBack()
                    dialogDelegate.updateDialogState(null)
                }

                // The three script-related alerts share one handler. The dialog is not closed
                // here, so that handler owns dismissal.
                DialogTag.ALERT_WITH_WARNING,
                DialogTag.ALERT_WITH_PROMPT,
                DialogTag.VALIDATION_FAIL,
                -> {
                    handleScriptDialogAction(dialogState)
                }

                else -> {
                    // A positive press on any other tag is delegated.
                    actionsDrillDownHelper.handleDialogActions(
                        dialogState = dialogState,
                        scope = viewModelScope,
                        domainItem = domainItemData
                    )
                }
            }
        }

        DialogAction.NEGATIVE -> {
            if (dialogState.tag == DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD) {
                // The safe cast needs a Long. For example, 42L navigates to item 42, but an Int 42
                // gives null, so the dialog only closes.
                val id = dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as? Long
                id?.let { internal ->
                    val key =
                        dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)?.toString()
                            ?: ""
                    // A missing column name is passed on as an empty key.
                    navigateToDetail(internal, key, onNavigate)
                }
                dialogDelegate.updateDialogState(null)
            } else {
                actionsDrillDownHelper.handleDialogActions(
                    dialogState = dialogState,
                    scope = viewModelScope,
                    domainItem = domainItemData
                )
            }
        }

        DialogAction.NEUTRAL -> {
            when (dialogState.tag) {
                DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                    // The repository draft is deleted only when the loaded item is itself a draft.
                    // The tree discard below runs in every case and uses domainItemId, not the
                    // item's internalid.
                    if (domainItemData?.status == "DRAFT") {
                        domainItemData?.let { item ->
                            domainItemRepository.deleteDraftedDomainItem(
                                item.internalid
                            )
                        }
                    }
                    createDomainItemHelper.discardDomainItemTree(domainItemId)
                    onBack()
                    dialogDelegate.updateDialogState(null)
                }

                DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                    val id = dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as? Long
                    id?.let { domId ->
                        if (domainItemRepository.deleteDraftedDomainItem(domId, true)) {
                            val key =
                                dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)
                                    ?.toString() ?: ""
                            navigateToDetail(domId, key, onNavigate)
                        }
                        // The tree discard and the success snackbar run whenever the id is a Long,
                        // whether or not the deletion succeeded.
                        createDomainItemHelper.discardDomainItemTree(domId)
                        showSnackBarMessage(
                            text(SharedRes.strings.discard_draft_success),
                            SnackbarType.SUCCESS,
                        )
                    }
                    dialogDelegate.updateDialogState(null)
                }

                DialogTag.ATTACHMENT_DELETE_CONFIRMATION -> {
                    // The same DELETABLE_ITEM entry is tried as two display types in turn. Each
                    // branch runs only if its cast matches.
                    val item =
                        dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM) as? AttachmentListDisplayItem
                    item?.let {
                        attachmentRepositoryInterface.markAsDeletedAttachment(
                            domainItemInternalId = domainItemData?.internalid,
                            attachmentId = it.attachmentId
                        )
                        val attenDefId = it.attributeDefinitionId
                        if (attenDefId != null) {
                            // Only the first attribute whose definition id matches is considered.
                            val value =
                                _domainItemUiState.value.attributes.domainItemAttributes?.values?.firstOrNull { attr -> attr.attributeDefinitionId == attenDefId }
                            // File and folder fields are cleared and their attachment is removed
                            // from the form. Other field types keep their value, though the
                            // attachment is still marked deleted.
                            if (value?.fieldType == FieldType.FieldTypeFile || value?.fieldType == FieldType.FieldTypeFolder) {
                                updateField(value.columnName, null)
                                removeAttachment(attenDefId)
                            }
                        }
                    }
                    // The same entry is read again as a signature item, and the same file/folder
                    // clearing rules apply.
                    val item2 =
                        dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM) as? SignatureAttachmentDisplayItem
                    item2?.let {
                        attachmentRepositoryInterface.markAsDeletedAttachment(
                            domainItemInternalId = domainItemData?.internalid,
                            attachmentId = it.attachmentId
                        )
                        val attenDefId = it.attributeDefinitionId
                        if (attenDefId != null) {
                            val value =
                                _domainItemUiState.value.attributes.domainItemAttributes?.values?.firstOrNull { attr -> attr.attributeDefinitionId == attenDefId }
                            if (value?.fieldType == FieldType.FieldTypeFile || value?.fieldType == FieldType.FieldTypeFolder) {
                                updateField(value.columnName, null)
                                removeAttachment(attenDefId)
                            }
                        }
                    }
                    dialogDelegate.updateDialogState(null)
                    // The form is flagged as modified even when neither cast matched.
                    formModified()
                }

                DialogTag.CONFIRM_DELETE_OR_CANCEL_FORM -> {
                    val extras = dialogState.extraArgs
                    if (extras != null) {
                        // Marking for deletion happens only when the extras exist and hold a Long
                        // id. Otherwise the dialog just closes.
                        val id = extras[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID] as? Long
                        if (id != null) {
                            domainItemRepository.markDomainItemForDeletion(id)
                        }
                    }
                    dialogDelegate.updateDialogState(null)
                }

                else -> {
                    actionsDrillDownHelper.handleDialogActions(
                        dialogState = dialogState,
                        scope = viewModelScope,
                        domainItem = domainItemData
                    )
                }
            }
        }

        else -> {
            actionsDrillDownHelper.handleDialogActions(
                dialogState = dialogState,
                scope = viewModelScope,
                domainItem = domainItemData
            )
        }
    }
}
