/*
 * Shows a snackbar with a dismiss action through the delegate and registers a callback that raises
 * HideSnackBar on the view model when it is dismissed.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal fun showSnackbarAndHandleDismiss(
    snackBarDelegate: SnackbarDelegate,
    message: String,
    state: SnackbarState,
    viewModel: DomainItemViewModel,
) {
    // A null type in state falls back to SUCCESS.
    snackBarDelegate.showSnackbar(
        message = message,
        snackbarType = state.type ?: SnackbarType.SUCCESS,
        withDismissAction = true,
    )
    // Registered on every call, after showSnackbar has been invoked.
    snackBarDelegate.setOnSnackbarDismiss {
        viewModel.raiseEvent(
            event = DomainItemEvents.HideSnackBar,
        )
    }
}
