package com.welvavex.kmp.compose.ui.content

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.presenter.domainitem.CreateDomainItemModel
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.StringResource

/**
 * Holds the visible dialog and a stack of the dialogs it replaced, so a back action can step out
 * of nested dialogs one level at a time.
 */
class DomainItemDialogDelegate : DialogDelegate {
    private val _dialogState = mutableStateOf<DialogState?>(null)
    /**
     * Read-only view for the UI. Writes go through this delegate so the history stays in step with
     * the shown dialog.
     */
    val dialogState: State<DialogState?> = _dialogState

    private val dialogDrillDownHistory = mutableListOf<DialogState>()

    override fun updateDialogState(newState: DialogState?) {
        // Only a dialog that was showing is pushed. Replacing nothing with a dialog leaves the
        // history as it is.
        dialogState.value?.let {
            dialogDrillDownHistory.add(it)
            // Closing the dialog ends the drill-down, so the whole stack is dropped, including the
            // entry just pushed.
            if (newState == null) dialogDrillDownHistory.clear()
        }
        _dialogState.value = newState
    }

    override fun updateDrillDownHistory(states: List<DialogState>) {
        // An empty list is ignored, so this can't be used to clear the history.
        if (states.isNotEmpty()) {
            dialogDrillDownHistory.clear()
            dialogDrillDownHistory.addAll(states)
        }
    }

    override fun handleDialogActions(dialogState: DialogState) {
        when (dialogState.performedAction) {
            DialogAction.ON_BACK -> {
                // With no history, back leaves the current dialog showing unchanged.
                if (dialogDrillDownHistory.isNotEmpty()) {
                    val lastState = dialogDrillDownHistory.last()
                    // Writes the state directly rather than through updateDialogState, so the
                    // dialog being left is not pushed back onto the stack. The restored state is
                    // tagged ON_BACK so observers can tell a return from a fresh open.
                    _dialogState.value = lastState.copy(performedAction = DialogAction.ON_BACK)
                    dialogDrillDownHistory.removeLast()
                }
            }
            else -> {
                // Any other action closes the dialog and ends the drill-down, dropping the history.
                dialogDrillDownHistory.clear()
                _dialogState.value = null
            }
        }
    }

    override fun initDialogState(dialogState: DialogState) {
        updateDialogState(dialogState)
    }

    /**
     * Updates the dialog state and triggers navigation if navArguments are present.
     *
     * @param createDomainItemModel The model to apply.
     * @param onNavigateForResult A callback that performs the navigation and awaits a result.
     * @return The DomainItemResult from the child screen, or null if no navigation occurred.
     */
    suspend fun updateOnItemSelected(
        createDomainItemModel: CreateDomainItemModel?,
        onNavigateForResult: suspend (String) -> DomainItemResult, // Callback for navigation
    ): DomainItemResult? {
        // A null model returns null and leaves the dialog untouched.
        return createDomainItemModel?.let { model ->
            updateDialogState(model.dialogState)
            // The dialog state is applied before navigating, even when it is null, which closes
            // any open dialog and clears its history. Without navArguments the result is null.
            model.navArguments?.let { it ->
                val route =
                    "/domain-item".addQueryParamToRoutePath(
                        "isCreate",
                        "true"
                    ).addQueryParamToRoutePath("navModel", it)
                onNavigateForResult(route)
            }
        }
    }

    /**
     * Shows the exit confirmation dialog if there are unsaved changes and no dialog is currently displayed.
     *
     * @param isFormModified Indicates whether the form has unsaved changes.
     * @param onBack Callback invoked directly when no confirmation dialog is shown.
     */
    fun showExitConfirmationDialog(
        isFormModified: Boolean,
        onBack: () -> Unit,
    ) {
        // If a dialog is already open, or nothing changed, the prompt is skipped and onBack runs
        // at once.
        if (isFormModified && dialogState.value == null) {
            updateDialogState(
                DialogState(
                    DialogTag.CONFIRM_EXIT_WITH_DRAFT,
                    dialogType = DialogType.TEXT_INFO_CONTENT,
                    title = SharedRes.strings.unsaved_changes_title.text(),
                    message = SharedRes.strings.unsaved_changes_msg.text(),
                    positiveBtnText = SharedRes.strings.cancel.text(),
                    neutralBtnText = SharedRes.strings.keep_as_local_draft.text(),
                    negativeBtnText = SharedRes.strings.discard_changes.text(),
                ),
            )
        } else {
            onBack()
        }
    }

    /**
     * Displays a confirmation dialog for deleting a multi-attribute list entry.
     *
     * @param columnName The internal ID of the domain item associated with the deletion.
     * @param itemToDelete The list of attribute data maps to be deleted from the multi-attribute list.
     */
    fun showMultiAttributeDeleteDialog(
        columnName: String,
        itemToDelete: List<Map<String, AttributeUiState>>,
    ) {
        // The column name is stored under the domain item ID key, which is where the delete
        // handler reads it from.
        val extraArgs = mutableMapOf<ExtraArgKey, Any?>()
        extraArgs[ExtraArgKey.DELETABLE_ITEM] = itemToDelete
        extraArgs[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID] = columnName

        updateDialogState(
            DialogState(
                tag = DialogTag.CONFIRM_ATTRIBUTE_ROW_DELETE,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                title = SharedRes.strings.delete.text(),
                message = SharedRes.strings.multi_attribute_list_delete_msg
                    .text(),
                positiveBtnText = SharedRes.strings.cancel.text(),
                neutralBtnText = SharedRes.strings.delete.text(),
                extraArgs = extraArgs
            )
        )
    }

    /**
     * Displays a dialog indicating an activity has been removed from the server.
     */
    fun showActivityRemovedFromServerDialog() {
        updateDialogState(
            DialogState(
                tag = DialogTag.ACTIVITY_REMOVED_FROM_SERVER,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                title = SharedRes.strings.activity_removed.text(),
                message = SharedRes.strings.activity_removed_description.text(),
                neutralBtnText = SharedRes.strings.settings_dialog_ok.text(),
            )
        )
    }

    /**
     * Displays a confirmation dialog asking whether to apply or discard an associated draft.
     *
     * @param domainItemId The unique internal ID of the domain item related to the draft.
     * @param extraArgs Optional additional arguments for the dialog.
     */
    fun showApplyDraftOrDiscardDialog(
        domainItemId: Long,
        extraArgs: Map<ExtraArgKey, Any>? = null,
    ) {
        // Copies the caller's map so it is never mutated.
        val updatedExtraArgs = mutableMapOf<ExtraArgKey, Any?>()
        extraArgs?.let { updatedExtraArgs.putAll(it) }
        // Set after the copy, so this ID overrides any ID already in extraArgs.
        updatedExtraArgs[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID] = domainItemId

        updateDialogState(
            DialogState(
                tag = DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                title = SharedRes.strings.local_draft_exists_title.text(),
                message = SharedRes.strings.local_draft_exists_msg.text(),
                positiveBtnText = SharedRes.strings.continue_editing.text(),
                negativeBtnText = SharedRes.strings.discard_draft.text(),
                extraArgs = updatedExtraArgs
            )
        )
    }

    /**
     * Shows a confirmation dialog for deleting an attachment.
     *
     * @param displayItem the attachment list display item for deletion.
     */
    fun showAttachmentDeleteConfirmationDialog(displayItem: AttachmentListDisplayItem) {
        updateDialogState(
            DialogState(
                tag = DialogTag.ATTACHMENT_DELETE_CONFIRMATION,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                title = SharedRes.strings.delete_attachment.text(),
                message = SharedRes.strings.delete_attachment_msg.text(),
                positiveBtnText = SharedRes.strings.cancel.text(),
                negativeBtnText = SharedRes.strings.settings_dialog_ok.text(),
                extraArgs = mutableMapOf(Pair(ExtraArgKey.DELETABLE_ITEM, displayItem)),
            )
        )
    }

    /**
     * Display a dialog indicating an unsupported action was reported.
     */
    fun showUnsupportedActionDialog() {
        updateDialogState(
            DialogState(
                tag = DialogTag.UNSUPPORTED_ACTION,
                dialogType = DialogType.UNSUPPORTED_ACTION,
                title = SharedRes.strings.unsupported_action_dialog_header.text(),
                message = SharedRes.strings.unsupported_action_dialog_body.text()
            )
        )
    }

    /**
     * Display a dialog indicating a network error given the content string.
     */
    fun showNetworkErrorDialog(content: StringResource) {
        updateDialogState(
            DialogState(
                tag = DialogTag.NETWORK_ERROR,
                dialogType = DialogType.NETWORK_ERROR,
                title = SharedRes.strings.network_error_dialog_header.text(),
                message = content.text()
            )
        )
    }

    /**
     * These offline dialogs all share DialogTag.DEFAULT, so a handler cannot tell them apart by
     * tag.
     */
    fun showCopyUnavailableDialog() {
        updateDialogState(
            DialogState(
                tag = DialogTag.DEFAULT,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                title = SharedRes.strings.you_are_offline.text(),
                message = SharedRes.strings.copy_unavailable.text(),
                positiveBtnText = SharedRes.strings.dismiss.text()
            )
        )
    }

    fun showWeatherUnavailableDialog() {
        updateDialogState(
            DialogState(
                tag = DialogTag.DEFAULT,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                title = SharedRes.strings.weather_offline.text(),
                message = SharedRes.strings.weather_offline_message.text(),
                positiveBtnText = SharedRes.strings.dismiss.text()
            )
        )
    }

    fun showInternetConnectionRequiredDialog() {
        updateDialogState(
            DialogState(
                tag = DialogTag.DEFAULT,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                title = SharedRes.strings.you_are_offline.text(),
                message = SharedRes.strings.you_are_offline_action_message.text(),
                positiveBtnText = SharedRes.strings.dismiss.text()
            )
        )
    }
}
