/*
 * Handles a child action raised from the attribute editor. It first looks the item up in the
 * repository and, if it is not stored, shows a warning snackbar and stops. Otherwise it saves a
 * new or modified item and then runs the action command. Each view state the command emits either
 * closes the screen, refreshes it, or sets or clears saveForAction.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import kotlinx.coroutines.flow.update

/**
 * The event must be a DomainItemChildActionEvent: every use casts it, so any other subtype throws
 * ClassCastException at the first cast.
 */
internal suspend fun DomainItemViewModel.handleDomainItemChildAction(
    e: AttributeEditorUiEvent,
    onNavigateForResult: suspend (String) -> Any?,
) {
    val domainItemWithCompleteStatus = domainItemRepository.findDomainItemWithCompleteStatus(
        (e as AttributeEditorUiEvent.DomainItemChildActionEvent).domainItemId,
    )
    // A null result means the item has not been stored yet, so the action is blocked and the user
    // is asked to save first.
    if (domainItemWithCompleteStatus == null) {
        _domainItemUiState.update {
            it.copy(
                snackbarState =
                SnackbarState(
                    text = SharedRes.strings.block_action_before_save,
                    type = SnackbarType.WARNING,
                ),
            )
        }
        return
    }
    // A new item, or one edited since the last save, is saved before the action runs, so the
    // command works on stored data.
    if (isCreate() || modifiedSinceLastSaved) {
        info("Domain Item ${(e as AttributeEditorUiEvent.DomainItemChildActionEvent).actionId} being saved")
        onSaveEvent(
            isMobileSignatureRequired = false,
            closeAfterSave = true,
        )
    }
    info("Domain Item Action: ${(e as AttributeEditorUiEvent.DomainItemChildActionEvent).actionId}")
    // Collecting suspends this function until the command's flow completes, so the states are
    // handled one at a time in the order they are emitted.
    actionCommand.execute(
        state = ActionState(),
        actionId = (e as AttributeEditorUiEvent.DomainItemChildActionEvent).actionId,
        domainItemId = (e as AttributeEditorUiEvent.DomainItemChildActionEvent).domainItemId,
        actionsDrillDownHelper = actionsDrillDownHelper,
        attributeEditorDelegateInterface = dialogDelegate,
        onNavigateForResult = { route -> onNavigateForResult.invoke(route) },
    ).collect {
        when (it) {
            is ExecuteDomainItemActionCommandInterface.ViewState.CloseDomainItem -> {
                // The id is stored before close() so that it is already set while the screen
                // closes.
                eventParentId = it.refreshOnUpParent
                close()
            }

            is ExecuteDomainItemActionCommandInterface.ViewState.Saving -> {
                // A Saving state with save set to false leaves saveForAction as it was; only the
                // catch-all branch resets it to false.
                if (it.save) {
                    saveForAction = true
                }
            }

            ExecuteDomainItemActionCommandInterface.ViewState.Refresh -> {
                refreshOnUpParent = true
                refreshUIState()
            }

            else -> {
                saveForAction = false
            }
        }
    }
}
