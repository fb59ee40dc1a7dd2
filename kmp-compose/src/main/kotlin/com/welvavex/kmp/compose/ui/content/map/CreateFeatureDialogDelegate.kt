/*
 * Holds the create-feature flow's open dialog as Compose state, along with a stack of earlier
 * dialog states for back navigation. Showing a new state pushes the current one, while closing or
 * any non-back action empties the stack. A back action pops the newest entry and shows it with
 * ON_BACK set.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

import com.welvavex.kmp.compose.ui.content.DialogDelegate
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState

/**
 * A [DialogDelegate] for dialogs within the Create Feature flow.
 * It keeps its own [dialogState] and drill-down history.
 */
class CreateFeatureDialogDelegate : DialogDelegate {

    // Local state for dialogs of this delegate
    private val _dialogState = mutableStateOf<DialogState?>(null)
    val dialogState: State<DialogState?> = _dialogState

    private val dialogDrillDownHistory = mutableListOf<DialogState>()

    override fun updateDialogState(newState: DialogState?) {
        // Only a non-null current dialog is pushed, so opening the first dialog leaves the history
        // empty.
        dialogState.value?.let {
            dialogDrillDownHistory.add(it)
            // Closing discards the state just pushed along with the rest.
            if (newState == null) {
                dialogDrillDownHistory.clear()
            }
        }

        _dialogState.value = newState
    }

    /**
     * An empty list keeps the existing history.
     */
    override fun updateDrillDownHistory(states: List<DialogState>) {
        if (states.isNotEmpty()) {
            dialogDrillDownHistory.clear()
            dialogDrillDownHistory.addAll(states)
        }
    }

    override fun handleDialogActions(dialogState: DialogState) {
        if (dialogState.performedAction == DialogAction.ON_BACK) {
            if (dialogDrillDownHistory.isNotEmpty()) {
                // Example: history [A, B] shows B marked ON_BACK and leaves [A]; with an empty
                // history, back does nothing.
                val previousState =
                    dialogDrillDownHistory.last().copy(performedAction = DialogAction.ON_BACK)
                _dialogState.value = previousState
                dialogDrillDownHistory.removeAt(dialogDrillDownHistory.lastIndex)
            }
        } else {
            // Any other action closes the dialog and empties the history.
            _dialogState.value = null
            dialogDrillDownHistory.clear()
        }
    }

    /**
     * Sets the dialog without pushing to the history.
     */
    override fun initDialogState(dialogState: DialogState) {
        this._dialogState.value = dialogState
    }
}
