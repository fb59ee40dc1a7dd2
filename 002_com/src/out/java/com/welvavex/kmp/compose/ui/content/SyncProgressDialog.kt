package com.welvavex.kmp.compose.ui.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Sync progress dialog to show the percentage of the sync operation
 *
 * @param progressText Text to display in the dialog
 * @param onDismiss Callback to dismiss the dialog
 * @param percentComplete Percentage of the sync operation completed
 * @param showCancelButton Whether to show the cancel button or not
 */
@Composable
fun ShowProgressDialog(
    progressText: String,
    onDismiss: () -> Unit = { },
    percentComplete: Float? = null,
    showCancelButton: Boolean = true
) {
    // Back presses and outside taps are ignored, so this dialog stays up until the caller stops
    // composing it; onDismiss also runs from the cancel button.
    Dialog(
        onDismissRequest = {
            onDismiss()
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        CustomLinearProgressBar(
            progressText,
            "",
            percentComplete = percentComplete,
            showCancelButton = showCancelButton,
            onClickCancel = { onDismiss() }
        )
    }
}

/**
 * Loading dialog to show a loading indicator
 *
 * @param progressText Text to display in the dialog
 * @param onDismiss Callback to dismiss the dialog
 */
@Composable
fun ShowLoadingDialog(progressText: String, onDismiss: () -> Unit) {
    // Keyed on Unit, this runs once on first composition, so a later change to progressText does
    // not re-run the check.
    LaunchedEffect(Unit) {
        // Compares with the shared empty_string resource and asks the caller to close immediately
        // when they match.
        if (progressText == text(SharedRes.strings.empty_string)) {
            // Dismiss the dialog if the progress text is empty
            onDismiss()
        }
    }

    Dialog(
        onDismissRequest = {
            onDismiss()
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        CustomLinearProgressBar(
            progressText,
            "",
            percentComplete = null,
            showCancelButton = false,
            onClickCancel = { onDismiss() }
        )
    }
}
