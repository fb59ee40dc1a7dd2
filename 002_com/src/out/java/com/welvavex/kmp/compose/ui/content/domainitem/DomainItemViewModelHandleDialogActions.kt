/*
 * Routes a finished dialog's button press to the matching domain item work, choosing first by the
 * performed action and then by the dialog tag. Recognized branches call into the view model to
 * save or delete drafts, update fields, remove attachments or navigate, and most then clear the
 * dialog through dialogDelegate. Any other action or tag is passed to actionsDrillDownHelper with
 * the view model scope and the current item data. Only the positive exit-with-draft branch sets
 * proceedAfter, which runs a shared exit sequence after the when.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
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
 * Dispatches dialog button actions for [DomainItemViewModel.handleDialogActions].
 *
 * Positive, negative and neutral clicks follow [DialogTag] rules; unrecognized tags and actions
 * fall back to the view model's actions drill-down helper.
 */
internal class DomainItemViewModelHandleDialogActions(
    private val dialogState: DialogState,
    private val model: DomainItemViewModel,
    private val onBack: () -> Unit,
    private val onNavigate: (String) -> Unit
) {
    suspend operator fun invoke() {
        // Set only by the positive CONFIRM_EXIT_WITH_DRAFT branch, so the exit steps at the end
        // run after onSaveEvent has returned.
        var proceedAfter = false
        when (dialogState.performedAction) {
            DialogAction.POSITIVE -> {
                when (dialogState.tag) {
                    DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                        // Saves with status "DRAFT" and isClick false; this branch does not clear
                        // the dialog itself because the proceedAfter block does.
                        model.onSaveEvent(
                            newStatus = "DRAFT",
                            isClick = false
                        )
                        proceedAfter = true
                    }

                    DialogTag.CONFIRM_ATTRIBUTE_ROW_DELETE -> {
                        // The internal id must be present as a String; a null extraArgs or a value
                        // of another type makes this cast throw.
                        val fieldSelected =
                            dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as String
                        // May be null when the key is absent, and is passed to updateField
                        // unchanged.
                        val updatedValue = dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM)
                        model.updateField(fieldSelected, updatedValue)
                        model.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.ACTIVITY_REMOVED_FROM_SERVER -> {
                        // Navigates back first, then clears the dialog.
                        onBack()
                        model.dialogDelegate.updateDialogState(null)
                    }

                    else -> {
                        model.actionsDrillDownHelper.handleDialogActions(
                            dialogState, model.viewModelScope, model.domainItemData
                        )
                    }
                }
            }

            DialogAction.NEGATIVE -> {
                if (dialogState.tag == DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD) {
                    // The safe cast means a missing or non-Long id skips navigation, though the
                    // dialog is still cleared below.
                    val domainItemId =
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as? Long
                    // A missing column name is passed to navigateToDetail as an empty string.
                    domainItemId?.let { id ->
                        val attributeColumnName =
                            dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)?.toString()
                                ?: ""
                        model.navigateToDetail(id, attributeColumnName, onNavigate)
                    }
                    model.dialogDelegate.updateDialogState(null)
                } else {
                    model.actionsDrillDownHelper.handleDialogActions(
                        dialogState, model.viewModelScope, model.domainItemData
                    )
                }
            }

            DialogAction.NEUTRAL -> {
                when (dialogState.tag) {
                    DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                        // Only an item whose stored status is "DRAFT" has its draft deleted; the
                        // in-memory tree is discarded on the next line either way.
                        if (model.domainItemData?.status == "DRAFT") {
                            model.domainItemData?.let {
                                model.domainItemRepository.deleteDraftedDomainItem(
                                    domainItemId = it.internalid
                                )
                            }
                        }
                        // Uses the view model's own domainItemId, unlike the apply-or-discard
                        // branch, which takes the id from extraArgs.
                        model.createDomainItemHelper.discardDomainItemTree(model.domainItemId)
                        onBack()
                        model.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                        val domainItemId =
                            dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as? Long
                        // With applyDraft = true the repository returns a Boolean that decides
                        // only whether to navigate.
                        domainItemId?.let { id ->
                            val result = model.domainItemRepository.deleteDraftedDomainItem(
                                domainItemId = id, applyDraft = true
                            )
                            // Navigation happens only on a true result; the tree discard and
                            // success snackbar below run whatever the result.
                            if (result) {
                                val attributeColumnName =
                                    dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)
                                        ?.toString() ?: ""
                                model.navigateToDetail(id, attributeColumnName, onNavigate)
                            }
                            model.createDomainItemHelper.discardDomainItemTree(id)
                            model.showSnackBarMessage(
                                SharedRes.strings.discard_draft_success.text(), SnackbarType.SUCCESS
                            )
                        }
                        model.dialogDelegate.updateDialogState(null)
                    }

                    // Only an AttachmentListDisplayItem is acted on; any other value is ignored,
                    // yet the dialog is still cleared and formModified still runs.
                    DialogTag.ATTACHMENT_DELETE_CONFIRMATION -> {
                        dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM)
                            ?.let { displayItem ->
                                if (displayItem is AttachmentListDisplayItem) {
                                    // Marks the attachment deleted under the current item's
                                    // internal id, which may be null when domainItemData is null.
                                    model.attachmentRepositoryInterface.markAsDeletedAttachment(
                                        model.domainItemData?.internalid, displayItem.attachmentId
                                    )
                                    // Looks up the first attribute whose definition id matches the
                                    // attachment's; without a definition id or a match, only the
                                    // mark-as-deleted step takes effect.
                                    displayItem.attributeDefinitionId?.let { attachmentDefinitionId ->
                                        model._domainItemUiState.value.attributes.domainItemAttributes?.values?.firstOrNull { attribute ->
                                            attribute.attributeDefinitionId == attachmentDefinitionId
                                        }?.let { attribute ->
                                            if (attribute.fieldType == FieldType.FieldTypeFile ||
                                                attribute.fieldType == FieldType.FieldTypeFolder
                                            ) {
                                                // Only file and folder fields are cleared, by
                                                // setting the column's value to null, before the
                                                // attachment is removed from the attribute.
                                                model.updateField(attribute.columnName, null)
                                                model.removeAttachment(attachmentDefinitionId)
                                            }
                                        }
                                    }
                                }
                            }
                        model.dialogDelegate.updateDialogState(null)
                        // Called after clearing the dialog, even when nothing was deleted.
                        model.formModified()
                    }

                    else -> {
                        model.actionsDrillDownHelper.handleDialogActions(
                            dialogState,
                            model.viewModelScope,
                            model.domainItemData
                        )
                    }
                }
            }

            else -> {
                // Catches every action other than positive, negative and neutral.
                model.actionsDrillDownHelper.handleDialogActions(
                    dialogState, model.viewModelScope, model.domainItemData
                )
            }

        }
        if (proceedAfter) {
            // In create mode, checkAndSwitchClassification runs before navigating back and
            // clearing the dialog.
            if (model.isCreate()) {
                model.checkAndSwitchClassification()
            }
            onBack()
            model.dialogDelegate.updateDialogState(null)
        }
    }
}
