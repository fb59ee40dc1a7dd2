/*
 * Shows a modal logout confirmation dialog with localized title, message and button labels, and
 * reports the user's choice to the caller through onConfirm or onCancel.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag

/**
 * Shared logout confirmation [AlertDialog].
 */
@Composable
fun LogoutConfirmationDialog(
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // The dialog stays on screen as long as this function is composed, so the caller must stop
    // composing it from either callback. The buttons carry test tags so UI tests can find them.
    AlertDialog(
        // The dialog can only be closed through its buttons.
        onDismissRequest = {},
        title = { Text(stringResource(SharedLocalizedStrings.S_LOGOUT)) },
        text = { Text(stringResource(SharedLocalizedStrings.LOGOUT_CONFIRMATION_TITLE)) },
        confirmButton = {
            TextButton(onClick = onConfirm, modifier = Modifier.kmpTestTag("logoutDialogConfirmButton")) {
                Text(stringResource(SharedLocalizedStrings.CONFIRM))
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel, modifier = Modifier.kmpTestTag("logoutDialogCancelButton")) {
                Text(stringResource(SharedLocalizedStrings.CANCEL))
            }
        },
        modifier = Modifier.kmpTestTag("timePicker")
    )
}
