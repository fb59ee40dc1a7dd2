/*
 * Holds the dialog the UI should show as Compose observable state. showAlertDialog builds a
 * text-info DialogState and routes it through updateDialogState, which replaces whatever was held
 * before. Composables that read dialogState recompose on each write, and writing null leaves no
 * dialog held.
 */
package com.welvavex.kmp.compose.ui.content.dialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType

/**
 * Manages the state of an alert dialog.
 */
class AlertDialogDelegate : AlertDialogDelegateInterface {
    private val _dialogState: MutableState<DialogState?> = mutableStateOf(null)

    /**
     * Exposed read-only, so only this delegate's methods can change the dialog.
     */
    val dialogState: State<DialogState?> get() = _dialogState

    override fun updateDialogState(newState: DialogState?) {
        _dialogState.value = newState
    }

    override fun showAlertDialog(
        tag: DialogTag,
        title: String,
        message: String,
        positive: String?,
        negative: String?,
        isCancellable: Boolean
    ) {
        val state = DialogState(
            tag = tag,
            dialogType = DialogType.TEXT_INFO_CONTENT,
            dialogTitle = title,
            textContent = message,
            positiveButtonText = positive,
            negativeButtonText = negative,
            isCancellable = isCancellable
        )

        updateDialogState(state)
    }
}
