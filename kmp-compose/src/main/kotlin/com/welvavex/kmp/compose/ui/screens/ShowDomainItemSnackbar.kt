package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SnackbarDuration
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info

/**
 * Shows the snackbar tied to the given [SnackbarState] of the
 * domain-item view-model.
 *
 * The dismiss callback raises [DomainItemEvents.HideSnackBar] back on the
 * view-model. If `snackbarState.type` is null the type defaults to
 * [SnackbarType.SUCCESS].
 */
internal fun showDomainItemSnackbar(
    snackBarDelegate: SnackbarDelegate,
    text: String,
    snackbarState: SnackbarState,
    viewModel: DomainItemViewModel,
) {
    // The listener is set before showing, so dismissing this snackbar raises HideSnackBar on the
    // view-model.
    snackBarDelegate.onSnackbarDismiss = { viewModel.raiseEvent(DomainItemEvents.HideSnackBar) }
    info("Showing snackbar: ${text}")

    // A null type falls back to SUCCESS. The long duration gives every snackbar from this call a
    // dismiss action.
    snackBarDelegate.showSnackbar(
        message = text,
        snackbarType = snackbarState.type ?: SnackbarType.SUCCESS,
        duration = SnackbarDuration.Long
    )
}
