/*
 * Contract for setting, initialising and acting on dialog state and for replacing its drill-down
 * history; updateDialogState also accepts null.
 */
package com.welvavex.kmp.compose.ui.content

import com.welvavex.presenter.domainitem.DialogState

interface DialogDelegate {
    fun updateDialogState(newState: DialogState?)
    fun updateDrillDownHistory(states: List<DialogState>)
    fun handleDialogActions(dialogState: DialogState)
    fun initDialogState(dialogState: DialogState)
}
