/*
 * Shows a modal sync dialog in two variants, each wrapping CustomLinearProgressBar in a Compose
 * Dialog. Back press and outside taps are both disabled, so the dialog ends only when the caller
 * stops showing it or the bar's onClose fires. ShowProgressDialog passes the caller's percentage
 * and cancel-button choice through. ShowLoadingDialog passes no percentage, hides the cancel
 * button, and closes itself at once when given the shared empty text.
 */
package com.welvavex.kmp.compose.ui.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun ShowProgressDialog(
    progressText: String,
    onDismiss: () -> Unit = {},
    percentComplete: Float? = null,
    showCancelButton: Boolean = true
) {
    // With both dismiss flags false, onDismissRequest is not raised by back press or by a tap
    // outside.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        CustomLinearProgressBar(
            progressTitle = progressText,
            progressMessage = "",
            percentComplete = percentComplete,
            showCancelButton = showCancelButton,
            onClose = onDismiss
        )
    }
}

@Composable
fun ShowLoadingDialog(
    progressText: String,
    onDismiss: () -> Unit
) {
    // Keyed on Unit, so this check runs once when the dialog enters composition. If progressText
    // changes to the empty string later, the check does not run again.
    LaunchedEffect(key1 = Unit) {
        if (progressText == text(SharedRes.strings.empty_string)) {
            onDismiss()
        }
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        CustomLinearProgressBar(
            progressTitle = progressText,
            progressMessage = "",
            percentComplete = null,
            showCancelButton = false,
            onClose = onDismiss
        )
    }
}
