/*
 * Holds the one dialog shown on the domain item screen as Compose state, and keeps a stack of
 * earlier dialogs so back can step through a drill-down. Every show method builds a DialogState
 * with a tag, a type and localized texts, then hands it to updateDialogState, which pushes
 * whatever dialog was open before replacing it. handleDialogActions reads the action the user
 * performed: back pops the stack into view, and any other action closes the dialog and empties the
 * stack. updateOnItemSelected applies a create model's dialog and can also navigate to the create
 * screen and await its result.
 */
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

class DomainItemDialogDelegate : DialogDelegate {
    private val _dialogState = mutableStateOf<DialogState?>(null)
    /**
     * Exposed as read-only State, so only this class can change which dialog is shown.
     */
    val dialogState: State<DialogState?> = _dialogState

    /**
     * Dialogs that were replaced while still open, oldest first; the last entry is the one back
     * returns to.
     */
    private val dialogDrillDownHistory = mutableListOf<DialogState>()

    override fun updateDialogState(newState: DialogState?) {
        // An open dialog is pushed before being replaced, so opening one dialog from another lets
        // back return to it. Closing with null drops the whole stack, including the entry just
        // pushed. When nothing is open, nothing is pushed and the history is left as it is.
        dialogState.value?.let {
            dialogDrillDownHistory.add(it)
            if (newState == null) {
                dialogDrillDownHistory.clear()
            }
        }
        _dialogState.value = newState
    }

    override fun updateDrillDownHistory(states: List<DialogState>) {
        // An empty list is ignored, so this cannot clear the history; a non-empty list replaces it
        // wholesale.
        if (states.isNotEmpty()) {
            dialogDrillDownHistory.clear()
            dialogDrillDownHistory.addAll(states)
        }
    }

    override fun handleDialogActions(dialogState: DialogState) {
        when (dialogState.performedAction) {
            DialogAction.ON_BACK -> {
                // With an empty history, back does nothing and the current dialog stays open.
                if (dialogDrillDownHistory.isNotEmpty()) {
                    val state = dialogDrillDownHistory.last()
                    // This writes the state directly rather than through updateDialogState, which
                    // would push the current dialog and make back return to it again. For example,
                    // with history [A, B] and C showing, back shows B marked ON_BACK and leaves
                    // [A]. A second back shows A and leaves []. A third back leaves A open.
                    _dialogState.value = state.copy(
                        performedAction = DialogAction.ON_BACK,
                    )
                    dialogDrillDownHistory.removeAt(dialogDrillDownHistory.lastIndex)
                }
            }
            else -> {
                // Any other action closes the dialog and ends the drill-down, dropping the history.
                dialogDrillDownHistory.clear()
                _dialogState.value = null
            }
        }
    }

    /**
     * This behaves exactly like updateDialogState, so an initial state given while another dialog
     * is open still pushes that dialog onto the history.
     */
    override fun initDialogState(dialogState: DialogState) =
        updateDialogState(dialogState)

    /**
     * Applies the dialog state of [createDomainItemModel] and, when it carries navigation arguments,
     * opens the domain item screen in create mode and returns its result.
     */
    suspend fun updateOnItemSelected(
        createDomainItemModel: CreateDomainItemModel?,
        onNavigateForResult: suspend (String) -> DomainItemResult?,
    ): DomainItemResult? {
        // A null model returns null without touching the dialog state.
        val createModelData = createDomainItemModel ?: return null
        // The dialog state is applied before any navigation; if it is null, this closes the open
        // dialog and clears the history.
        updateDialogState(createModelData.dialogState)

        // Without navigation arguments, the method stops after the dialog update and returns null.
        createModelData.navArguments?.let { navArguments ->
            val domainItemRouteParams = addQueryParamToRoutePath(
                route = "/domain-item",
                paramName = "isCreate",
                paramValue = true.toString(),
            )

            // The navArguments string is added as navModel onto the route that already carries
            // isCreate=true.
            val pathValue = addQueryParamToRoutePath(
                route = domainItemRouteParams,
                paramName = "navModel",
                paramValue = navArguments,
            )

            // This suspends until the navigated screen hands back a result, which may be null.
            return onNavigateForResult(pathValue)
        }

        return null
    }

    fun showExitConfirmationDialog(isFormModified: Boolean, onBack: () -> Unit) {
        // The confirmation appears only for a modified form with no other dialog open. An
        // unmodified form, or one with a dialog already showing, goes straight to onBack.
        if (isFormModified && dialogState.value == null) {
            updateDialogState(
                DialogState(
                    tag = DialogTag.CONFIRM_EXIT_WITH_DRAFT,
                    dialogType = DialogType.TEXT_INFO_CONTENT,
                    dialogTitle = text(SharedRes.strings.unsaved_changes_title),
                    textContent = text(SharedRes.strings.unsaved_changes_msg),
                    negativeButtonText = text(SharedRes.strings.cancel),
                    // The neutral (red) button discards, the positive one keeps the draft: as the view model handles them.
                    neutralButtonText = text(SharedRes.strings.discard_changes),
                    positiveButtonText = text(SharedRes.strings.keep_as_local_draft),
                ),
            )
        } else {
            onBack.invoke()
        }
    }

    fun showMultiAttributeDeleteDialog(
        columnName: String,
        itemToDelete: List<Map<String, AttributeUiState>>,
    ) = updateDialogState(
        DialogState(
            tag = DialogTag.CONFIRM_ATTRIBUTE_ROW_DELETE,
            dialogType = DialogType.TEXT_INFO_CONTENT,
            dialogTitle = text(SharedRes.strings.delete),
            textContent = text(SharedRes.strings.multi_attribute_list_delete_msg),
            negativeButtonText = text(SharedRes.strings.cancel),
            neutralButtonText = text(SharedRes.strings.delete),
            extraArgs = mutableMapOf<ExtraArgKey, Any?>().apply {
                // There is no positive button; the neutral delete button confirms, and the rows to
                // delete ride along for whatever handles this tag.
                put(ExtraArgKey.DELETABLE_ITEM, itemToDelete)
                // The column name is stored under the internal id key, not a column-specific one.
                put(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID, columnName)
            },
        ),
    )

    /**
     * Only a neutral acknowledge button is set, so this dialog offers no cancel choice.
     */
    fun showActivityRemovedFromServerDialog() {
        updateDialogState(
            DialogState(
                tag = DialogTag.ACTIVITY_REMOVED_FROM_SERVER,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                dialogTitle = text(SharedRes.strings.activity_removed),
                textContent = text(SharedRes.strings.activity_removed_description),
                neutralButtonText = text(SharedRes.strings.settings_dialog_ok),
            ),
        )
    }

    fun showApplyDraftOrDiscardDialog(domainItemId: Long, extraArgs: Map<ExtraArgKey, Any>? = null) {
        // Caller arguments are copied first and the id is put last. So if extraArgs already holds
        // DOMAIN_ITEM_INTERNAL_ID = 5 and domainItemId is 9, the dialog carries 9.
        val allExtraArgs = mutableMapOf<ExtraArgKey, Any?>().apply {
            extraArgs?.let { putAll(it) }
            put(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID, domainItemId)
        }

        updateDialogState(
            DialogState(
                tag = DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                dialogTitle = text(SharedRes.strings.local_draft_exists_title),
                textContent = text(SharedRes.strings.local_draft_exists_msg),
                negativeButtonText = text(SharedRes.strings.continue_editing),
                neutralButtonText = text(SharedRes.strings.discard_draft),
                extraArgs = allExtraArgs,
            ),
        )
    }

    /**
     * The display item itself is passed under DELETABLE_ITEM, so whatever handles
     * ATTACHMENT_DELETE_CONFIRMATION can read it back.
     */
    fun showAttachmentDeleteConfirmationDialog(displayItem: AttachmentListDisplayItem) =
        updateDialogState(
            DialogState(
                tag = DialogTag.ATTACHMENT_DELETE_CONFIRMATION,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                dialogTitle = text(SharedRes.strings.delete_attachment),
                textContent = text(SharedRes.strings.delete_attachment_msg),
                negativeButtonText = text(SharedRes.strings.cancel),
                neutralButtonText = text(SharedRes.strings.settings_dialog_ok),
                extraArgs = mutableMapOf<ExtraArgKey, Any?>(
                    ExtraArgKey.DELETABLE_ITEM to displayItem,
                ),
            ),
        )

    /**
     * No button texts are set; the dialog carries only a title and body under its own
     * UNSUPPORTED_ACTION type rather than TEXT_INFO_CONTENT.
     */
    fun showUnsupportedActionDialog() = updateDialogState(
        DialogState(
            tag = DialogTag.UNSUPPORTED_ACTION,
            dialogType = DialogType.UNSUPPORTED_ACTION,
            dialogTitle = text(SharedRes.strings.unsupported_action_dialog_header),
            textContent = text(SharedRes.strings.unsupported_action_dialog_body),
        ),
    )

    /**
     * The header is fixed, while the body comes from the caller's string resource.
     */
    fun showNetworkErrorDialog(
        content: StringResource,
    ) = updateDialogState(
        DialogState(
            tag = DialogTag.NETWORK_ERROR,
            dialogType = DialogType.NETWORK_ERROR,
            dialogTitle = text(SharedRes.strings.network_error_dialog_header),
            textContent = text(content),
        ),
    )

    /**
     * The copy, weather and internet-required dialogs below all use the DEFAULT tag with a single
     * dismiss button and differ only in their texts. The copy and internet-required dialogs share
     * the same title.
     */
    fun showCopyUnavailableDialog() =
        updateDialogState(
            DialogState(
                tag = DialogTag.DEFAULT,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                dialogTitle = text(SharedRes.strings.you_are_offline),
                textContent = text(SharedRes.strings.copy_unavailable),
                negativeButtonText = text(SharedRes.strings.dismiss),
            ),
        )

    fun showWeatherUnavailableDialog() =
        updateDialogState(
            DialogState(
                tag = DialogTag.DEFAULT,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                dialogTitle = text(SharedRes.strings.weather_offline),
                textContent = text(SharedRes.strings.weather_offline_message),
                negativeButtonText = text(SharedRes.strings.dismiss),
            ),
        )

    /**
     * Like every show method, this goes through updateDialogState, so calling it over an open
     * dialog lets back return to that dialog.
     */
    fun showInternetConnectionRequiredDialog() {
        updateDialogState(
            DialogState(
                tag = DialogTag.DEFAULT,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                dialogTitle = text(SharedRes.strings.you_are_offline),
                textContent = text(SharedRes.strings.you_are_offline_action_message),
                negativeButtonText = text(SharedRes.strings.dismiss),
            ),
        )
    }
}
