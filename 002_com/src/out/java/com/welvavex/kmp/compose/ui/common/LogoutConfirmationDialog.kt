/*
 * Shows a modal yes/no dialog asking the user to confirm logging out, and hands each button press
 * to the matching caller callback.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.welvavex.kmp.compose.kmpTestTag

@Composable
fun LogoutConfirmationDialog(onConfirm: () -> Unit, onCancel: () -> Unit) {

    // onDismissRequest does nothing, so tapping outside the dialog or pressing back leaves it
    // open. Only Yes or No end it, and only if the caller's onConfirm or onCancel stops composing
    // this dialog.
    AlertDialog(onDismissRequest = {},
        title = { Text(text = "Welvavex Maps") },
        text = { Text(text = "Are you sure you want to log out?") },
        modifier = Modifier.kmpTestTag("timePicker"),
        confirmButton = {
            TextButton(modifier = Modifier.kmpTestTag("logoutDialogConfirmButton"),
                onClick = onConfirm,
                content = { Text(text = "Yes") })
        },
        dismissButton = {
            TextButton(modifier = Modifier.kmpTestTag("logoutDialogCancelButton"),
                onClick = onCancel,
                content = {
                    Text(
                        text = "No"
                    )
                })
        })
}
