/*
 * Checks whether an action on the item being edited may go ahead before the view model runs it.
 * For an item with a parent, it needs a complete-status record, or it shows a warning snackbar; an
 * edit action there only toggles the edit screen. It then validates attributes unless the action
 * skips validation, saves a new or changed item and waits for the save to finish. Finally it
 * starts the action's state collection in the application scope.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Handles domain item actions.
 */
internal class DomainItemActionHandler(
    private val viewModel: DomainItemViewModel,
    private val action: ActionDisplayItem?,
    private val event: AttributeEditorUiEvent,
    private val applicationScope: CoroutineScope,
    private val onNavigateForResult: suspend (String) -> Any?
) {
    /**
     * Returns before the action finishes, because the action itself runs only in the coroutine
     * launched at the end.
     */
    suspend fun run() {
        // For items with a parent, check that the form status is complete
        if (viewModel.parentDomainItemId != null) {
            val currentDomainItem = viewModel.domainItemRepository.findDomainItemWithCompleteStatus(
                viewModel.domainItemId
            )
            if (currentDomainItem == null) {
                viewModel._domainItemUiState.update { currentState ->
                    currentState.copy(
                        snackbarState = SnackbarState(
                            message = SharedRes.strings.block_action_before_save,
                            snackbarType = SnackbarType.WARNING
                        )
                    )
                }
                return
            } else {
                // An edit action is recognised by comparing its type with the text of the edit
                // string resource, and it bypasses validation and saving.
                if (action != null && action.type == SharedRes.strings.edit.text()) {
                    viewModel.showOrHideEditScreen()
                    return
                }
            }
        }

        // Run validations
        val attributes = viewModel._domainItemUiState.value.attributes
        val attributesMap = attributes.domainItemAttributes
        val displayGroupList = attributes.displayGroupList
        val customFields = attributes.customFieldPages
        // With a null action, validation is skipped entirely and the flow goes straight to the
        // save check.
        action?.let {
            if (!it.skipValidation) {
                // A true result means validation failed, so the handler returns before any save or
                // action.
                if (viewModel.validateAttributesAndShowError(
                        attributesMap = attributesMap,
                        displayGroupList = displayGroupList,
                        customFieldPages = customFields
                    )
                ) {
                    info("Validation Failed")
                    return
                }
            }
        }

        if (viewModel.isCreate() || viewModel.modifiedSinceLastSaved) {
            info("Domain Item ${(event as AttributeEditorUiEvent.DomainItemActionEvent).actionId} being saved")
            viewModel.onSaveEvent(silent = true)
            // The save runs on its own; the action waits for it, as a save that lands after the action would
            // write the record's old status back over the one the action gives.
            if (withTimeoutOrNull(5_000) { while (viewModel.modifiedSinceLastSaved) delay(20) } == null) {
                info("Save not completed")
                return
            }
        }

        info("Domain Item Action: ${(event as AttributeEditorUiEvent.DomainItemActionEvent).actionId}")

        // Launched in applicationScope, so the collection is not tied to the coroutine that called
        // run.
        applicationScope.launch {
            viewModel.collectActionStates(
                event = event,
                onNavigateForResult = onNavigateForResult
            )
        }
    }
}
