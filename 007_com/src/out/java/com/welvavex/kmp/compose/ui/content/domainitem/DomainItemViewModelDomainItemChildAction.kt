/*
 * Runs a child action for a domain item from the attribute editor. It refuses to run while the
 * item has no complete record and saves pending edits first. It then executes the action command
 * and follows its flow of view states, taking the item's id from a success result.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.update

/**
 * The event must be a DomainItemChildActionEvent, or every cast below throws; onNavigateForResult
 * is passed through so the action can open a screen and await its result.
 */
internal suspend fun DomainItemViewModel.onDomainItemChildAction(
    e: AttributeEditorUiEvent,
    onNavigateForResult: suspend (String) -> Any?
) {
    // The action is blocked while the domain item is not complete
    val completeDomainItem = domainItemRepository.findDomainItemWithCompleteStatus(
        (e as AttributeEditorUiEvent.DomainItemChildActionEvent).domainItemId
    )
    // A null lookup means no complete record exists yet, so a warning snackbar is shown and
    // nothing is saved or executed.
    if (completeDomainItem == null) {
        _domainItemUiState.update {
            it.copy(
                snackbarState = SnackbarState(
                    message = SharedRes.strings.block_action_before_save,
                    type = SnackbarType.WARNING
                )
            )
        }
        return
    }

    // New items and items edited since the last save are stored first, without a snackbar, so the
    // action runs against saved data.
    if (isCreate() || this.modifiedSinceLastSaved) {
        info("Domain Item ${(e as AttributeEditorUiEvent.DomainItemChildActionEvent).actionId} being saved")
        this.onSaveEvent(showSnackbar = false, shouldNavigate = true)
    }

    info("Domain Item Action: ${(e as AttributeEditorUiEvent.DomainItemChildActionEvent).actionId}")
    actionCommand.execute(
        viewState = ActionState(),
        actionId = (e as AttributeEditorUiEvent.DomainItemChildActionEvent).actionId,
        domainItemId = (e as AttributeEditorUiEvent.DomainItemChildActionEvent).domainItemId,
        actionsDrillDownHelper = this.actionsDrillDownHelper,
        dialogDelegate = this.dialogDelegate,
        onNavigateForResult = {
            onNavigateForResult(it)
        }
    ).collect {
        // Loading and any other state are only logged below.
        val uiState = it as ExecuteDomainItemActionCommandInterface.ViewState
        when (uiState) {
            ExecuteDomainItemActionCommandInterface.ViewState.Loading -> {

            }
            is ExecuteDomainItemActionCommandInterface.ViewState.Success -> {
                if (uiState.data != null) {
                    // Both branches keep updateAction's id, which must be non-null whenever data
                    // is.
                    if (isCreate()) {
                        // saving new data item
                        domainItemId = uiState.data.updateAction!!.id
                        Napier.d("Domain Item succesfully created, new id: $domainItemId")
                    } else {
                        domainItemId = uiState.data.updateAction!!.id
                        Napier.d("Domain Item succesfully updated: $domainItemId")
                    }
                }
            }
            else -> {
            }
        }

        Napier.d("RESULT--: $it")
    }
}
