package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Routes a performed dialog action by its tag. Only the branches handled here clear the dialog
 * state; forwarded tags leave that to the helper they go to.
 */
internal class DomainItemViewModelHandleDialogActions(
    private val dialogState: DialogState,
    private val viewModel: DomainItemViewModel,
    private val onBack: () -> Unit,
    private val onNavigate: (String) -> Unit,
) {
    suspend operator fun invoke() {
        when (dialogState.performedAction) {
            DialogAction.POSITIVE -> {
                when (dialogState.tag) {
                    DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                        // Saves the item as DRAFT before leaving. The classification switch runs
                        // only when creating a new item.
                        viewModel.onSaveEvent("DRAFT", false)
                        if (viewModel.isCreate()) {
                            viewModel.checkAndSwitchClassification()
                        }
                        onBack() // Navigate back to the previous screen
                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.CONFIRM_ATTRIBUTE_ROW_DELETE -> {
                        // Update the field with the latest list of Deletable Item
                        // after deleting the selected child item
                        val columnName =
                            dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as String
                        val newList = dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM)

                        val attribute = viewModel._domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)
                        // A cost line items list keeps its rows inside a DynamicCommitmentValue,
                        // so the new list is copied into the current value. If that value is not a
                        // DynamicCommitmentValue, null is written instead.
                        if (attribute?.fieldType == FieldType.FieldTypeCostLineItemsList) {
                            val value = attribute.value
                            viewModel.updateField(
                                columnName,
                                (value as? DynamicCommitmentValue)?.copy(items = newList as? List<Any?>)
                            )
                        } else {
                            viewModel.updateField(columnName, newList)
                        }

                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.ACTIVITY_REMOVED_FROM_SERVER -> {
                        onBack()
                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    // The view model resolves these script dialogs, and the dialog state is not
                    // cleared here for them.
                    DialogTag.ALERT_WITH_WARNING,
                    DialogTag.ALERT_WITH_PROMPT,
                    DialogTag.VALIDATION_FAIL,
                    -> viewModel.handleScriptDialogAction(dialogState)

                    else -> viewModel.actionsDrillDownHelper.handleDialogActions(
                        dialogState,
                        viewModel.viewModelScope,
                        viewModel.domainItemData
                    )
                }
            }

            DialogAction.NEGATIVE -> {
                when (dialogState.tag) {
                    DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                        // Keep the draft and open its detail screen
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID)?.let {
                            // Only a Long id goes on to navigation. Any other type, or a missing
                            // id, skips it, but the dialog is still dismissed below.
                            it as? Long
                        }?.let {
                            val columnName =
                                dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)?.toString()
                                    ?: ""
                            viewModel.navigateToDetail(
                                internalId = it,
                                columnName = columnName,
                                onNavigate = onNavigate
                            )
                        }

                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    else -> viewModel.actionsDrillDownHelper.handleDialogActions(
                        dialogState,
                        viewModel.viewModelScope,
                        viewModel.domainItemData
                    )
                }
            }

            // In this handler NEUTRAL carries the destructive choices: deleting an attachment,
            // discarding a draft and deleting a form.
            DialogAction.NEUTRAL -> {
                when (dialogState.tag) {
                    DialogTag.ATTACHMENT_DELETE_CONFIRMATION -> {
                        val attachmentListDisplayModel = dialogState.extraArgs?.get(
                            ExtraArgKey.DELETABLE_ITEM
                        ) as? AttachmentListDisplayItem

                        // Without an AttachmentListDisplayItem nothing is deleted. The dialog is
                        // still closed and the form is still marked modified.
                        attachmentListDisplayModel?.let { attachmentListItem ->
                            // Remove the file attachment
                            viewModel.attachmentRepositoryInterface.markAsDeletedAttachment(
                                viewModel.domainItemData?.internalid,
                                attachmentListItem.attachmentId,
                            )

                            // Remove the file reference from the relevant fieldType if exist
                            val attDefinitionId =
                                attachmentListItem.attributeDefinitionId
                            attDefinitionId?.let {
                                viewModel._domainItemUiState.value.attributes.domainItemAttributes?.let {
                                    // Only the first attribute with this definition id is checked.
                                    // Only a file or folder field is cleared and has its
                                    // attachment removed.
                                    it.values.firstOrNull { it.attributeDefinitionId == attDefinitionId }
                                        ?.let { attribute ->
                                            if (attribute.fieldType == FieldType.FieldTypeFile || attribute.fieldType == FieldType.FieldTypeFolder) {
                                                viewModel.updateField(
                                                    attribute.columnName,
                                                    value = null,
                                                )
                                                viewModel.removeAttachment(attDefinitionId)
                                            }
                                        }
                                }
                            }
                        }
                        viewModel.dialogDelegate.updateDialogState(null)
                        viewModel.formModified()
                    }

                    DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                        viewModel.domainItemData?.let {
                            // The stored item is deleted only when its status is "DRAFT". The
                            // domain item tree is discarded in every case.
                            if (viewModel.domainItemData?.status == "DRAFT") {
                                viewModel.domainItemRepository.deleteDraftedDomainItem(it.internalid)
                            }
                        }
                        // Discard the domain item tree
                        viewModel.createDomainItemHelper.discardDomainItemTree(viewModel.domainItemId)
                        onBack() // Navigate back to the previous screen
                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID)?.let {
                            it as? Long
                        }?.let {
                            // Navigation to the detail screen happens only when the deletion
                            // reports success. The tree discard and the success snackbar run
                            // either way.
                            if (viewModel.domainItemRepository.deleteDraftedDomainItem(
                                    domainItemInternalIdInList = it,
                                    areChildItemsAlso = true
                                )
                            ) {
                                val columnName =
                                    dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)?.toString()
                                        ?: ""
                                viewModel.navigateToDetail(
                                    internalId = it,
                                    columnName = columnName,
                                    onNavigate = onNavigate
                                )
                            }

                            // Discard the domain item tree
                            viewModel.createDomainItemHelper.discardDomainItemTree(itemId = it)

                            viewModel.showSnackBarMessage(
                                text(SharedRes.strings.discard_draft_success),
                                SnackbarType.SUCCESS
                            )
                        }

                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.CONFIRM_DELETE_OR_CANCEL_FORM -> {
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID)?.let {
                            it as? Long
                        }?.let {
                            // A missing or non-Long id marks nothing for deletion, but the dialog
                            // still closes.
                            viewModel.domainItemRepository.markDomainItemForDeletion(it)
                        }

                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    else -> viewModel.actionsDrillDownHelper.handleDialogActions(
                        dialogState,
                        viewModel.viewModelScope,
                        viewModel.domainItemData
                    )
                }
            }

            else -> viewModel.actionsDrillDownHelper.handleDialogActions(
                dialogState,
                viewModel.viewModelScope,
                viewModel.domainItemData
            )
        }
    }
}
