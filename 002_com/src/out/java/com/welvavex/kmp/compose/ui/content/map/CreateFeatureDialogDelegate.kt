/*
 * Holds the current dialog state in Compose state, plus a stack of earlier states for drill-down
 * with back. updateDialogState pushes the shown state before replacing it. handleDialogActions
 * pops the stack on back and closes the dialog on any other action. initDialogState sets the
 * current state without touching the stack.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.welvavex.kmp.compose.ui.content.DialogDelegate
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState

class CreateFeatureDialogDelegate : DialogDelegate {

    private val _dialogState: MutableState<DialogState?> = mutableStateOf(null)
    val dialogState: State<DialogState?> = _dialogState

    /**
     * The last entry is the state that back returns to; showing A, then B, then C leaves [A, B] on
     * the stack.
     */
    private val dialogDrillDownHistory: MutableList<DialogState> = mutableListOf()

    override fun updateDialogState(newState: DialogState?) {
        if (dialogState.value != null) {
            dialogState.value?.let {
                dialogDrillDownHistory.add(it)
                // Closing with null clears the stack, including the entry just added.
                if (newState == null) {
                    dialogDrillDownHistory.clear()
                }
            }
        }

        // Update the current state with new data
        _dialogState.value = newState
    }

    override fun updateDrillDownHistory(states: List<DialogState>) {
        // An empty list keeps the existing stack rather than clearing it.
        if (states.isNotEmpty()) {
            dialogDrillDownHistory.clear()
            dialogDrillDownHistory.addAll(states)
        }
    }

    override fun handleDialogActions(dialogState: DialogState) {
        when (dialogState.performedAction) {
            DialogAction.ON_BACK -> {
                // When hitting drilldown boundary - pop the top state from stack
                if (dialogDrillDownHistory.isNotEmpty()) {
                    // For example, with [A, B] stacked and C shown, B becomes current tagged
                    // ON_BACK and [A] remains; with an empty stack the dialog stays as it is.
                    _dialogState.value = dialogDrillDownHistory.last().copy(performedAction = DialogAction.ON_BACK)
                    dialogDrillDownHistory.removeLast()
                }
            }
            else -> {
                // Any other action closes the dialog and empties the history.
                _dialogState.value = null
                dialogDrillDownHistory.clear()
            }
        }
    }

    override fun initDialogState(dialogState: DialogState) {
        _dialogState.value = dialogState
    }
}
