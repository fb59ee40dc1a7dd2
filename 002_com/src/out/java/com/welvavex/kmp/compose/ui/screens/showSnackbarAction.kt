package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.State
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.util.info

/**
 * Logs the text and shows it as a snackbar, using the type and icon of the current
 * snackbar state, or a success snackbar without icon when there is none.
 */
internal suspend fun showSnackbarAction(
    text: String,
    snackBarDelegate: SnackbarDelegate,
    snackBar: State<SnackbarState?>
) {
    info("Showing snackbar: $text")
    // The state is read when this runs, not when the caller was composed, so the latest type and
    // icon apply.
    snackBarDelegate.showSnackbar(
        text,
        type = snackBar.value?.type ?: SnackbarType.SUCCESS,
        showIcon = snackBar.value?.showIcon ?: false
    )
}
