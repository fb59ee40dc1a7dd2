/*
 * Shows a yes/no dialog that asks the user to confirm logout, with localized title, description
 * and button text; the buttons only forward to the caller's callbacks, and each element carries a
 * test tag for UI tests.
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
    // The empty onDismissRequest means tapping outside or pressing back does nothing, so only the
    // two buttons reach the caller.
    AlertDialog(onDismissRequest = {},
                modifier = Modifier.kmpTestTag("logoutDialog"),
                confirmButton = {
        TextButton(
            onClick = onConfirm, modifier = Modifier.kmpTestTag("logoutDialogConfirmButton")
        ) {
            Text(Localization.tr_Generic_Yes())
        }
    }, dismissButton = {
        TextButton(
            onClick = onCancel, modifier = Modifier.kmpTestTag("logoutDialogCancelButton")
        ) {
            Text(Localization.tr_Generic_No())
        }
    }, title = {
        Text(Localization.tr_Account_Logout_Prompt())
    }, text = {
        Text(Localization.tr_Account_Logout_Description())
    })
}
