package com.welvavex.kmp.compose.ui.content.dialog

import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Manages the state of an alert dialog.
 */
interface AlertDialogDelegateInterface {

    /**
     * Updates the current [DialogState].
     *
     * @param newState [DialogState] The new dialog state.
     */
    fun updateDialogState(newState: DialogState?)

    /**
     * Button label defaults are looked up anew at each call from shared OK and Cancel strings. An
     * explicit null leaves that label null. Dialogs are cancellable unless told otherwise.
     */
    fun showAlertDialog(
        tag: DialogTag,
        title: String,
        message: String,
        positive: String? = text(SharedRes.strings.settings_dialog_ok),
        negative: String? = text(SharedRes.strings.cancel),
        isCancellable: Boolean = true
    )
}
