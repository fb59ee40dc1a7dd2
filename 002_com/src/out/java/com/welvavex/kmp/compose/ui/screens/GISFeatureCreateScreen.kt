/*
 * Shows a modal progress dialog with the given text that back presses and outside taps cannot
 * close.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar

@Composable
fun ShowProgressDialog(progressText: String, onDismiss:()->Unit = {}) {
    Dialog(onDismissRequest = { onDismiss() }, properties = DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false
    )) {
        // Both this final lambda and onDismissRequest call onDismiss, so the caller gets one
        // callback from either path.
        CustomLinearProgressBar(
            progressText,
            "",
            null,
            false,
            { onDismiss() }
        )
    }
}
