/*
 * Shows a snackbar with the given message through the delegate. It then registers a dismiss
 * callback that raises HideSnackBar on the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private class DomainItemSnackbarShow(
    private val snackBarDelegate: SnackbarDelegate,
    private val message: String,
    private val snackbarState: SnackbarState,
    private val viewModel: DomainItemViewModel,
) {
    fun show() {
        snackBarDelegate.showSnackbar(
            message = message,
            type = snackbarState.type ?: SnackbarType.SUCCESS,
            showSnackbar = true
        )
        // The dismiss handler is registered right after showing, so each call to show() registers
        // it again.
        snackBarDelegate.setOnSnackbarDismiss {
            viewModel.raiseEvent(event = DomainItemEvents.HideSnackBar)
        }
    }
}
