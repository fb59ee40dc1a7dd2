/*
 * Logs a message and shows it through the snackbar delegate, taking type and icon from the current
 * snackbar state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.State
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.util.info

private fun showSnackbarMessage(
    text: String,
    snackBarDelegate: SnackbarDelegate,
    snackBar: State<SnackbarState?>,
) {
    info(
        "Showing snackbar: $text"
    )
    // If the state is null, the snackbar falls back to SUCCESS with no icon.
    snackBarDelegate.showSnackbar(
        message = text,
        snackbarType = snackBar.value?.type ?: SnackbarType.SUCCESS,
        showIcon = snackBar.value?.showIcon ?: false,
    )
}
