/*
 * Shows a dismissible snackbar for the domain item screen, with its dismissal raising HideSnackBar
 * on the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info

fun showDomainItemSnackbar(
    snackBarDelegate: SnackbarDelegate,
    text: String,
    snackbarState: SnackbarState,
    viewModel: DomainItemViewModel
) {
    // This is registered before showSnackbar, so the dismiss callback is already set when this
    // snackbar appears.
    snackBarDelegate.setOnSnackbarDismiss { viewModel.raiseEvent(DomainItemEvents.HideSnackBar) }
    info("Showing snackbar: $text")
    snackBarDelegate.showSnackbar(
        text = text,
        snackbarType = snackbarState.type ?: SnackbarType.SUCCESS,
        withDismissAction = true
    )

}
