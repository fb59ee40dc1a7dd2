/*
 * Shows a Material3 alert dialog that prompts for an upgrade, built from DialogArgs. Title and
 * message come from those args. The OK button always calls onConfirm, and a Cancel button is added
 * only for the "RECOMMENDED" upgrade type. Back press and outside taps close the dialog through
 * onDismiss only when isCancelable is true.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.login.DialogArgs
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
internal fun UpgradeDialog(
    dialogArgs: DialogArgs?,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // run makes the DialogArgs members (upgradeType, title, message, isCancelable) the receiver,
    // and a null argument draws no dialog at all, so the caller hides it by passing null.
    dialogArgs?.run {
        // For any upgradeType other than RECOMMENDED the dismiss slot stays empty, and if
        // isCancelable is also false, OK is the only way out.
        AlertDialog(
            modifier = Modifier.kmpTestTag(testTag = "upgradeDialog"),
            onDismissRequest = onDismiss,
            confirmButton = {
                ModusButton(
                    text = SharedRes.strings.settings_dialog_ok.text(),
                    leadingIcon = null,
                    style = ButtonStyle.PRIMARY,
                    onClick = onConfirm
                )
            },
            dismissButton = {
                // Only a recommended upgrade can be postponed
                if (upgradeType == "RECOMMENDED")
                    ModusButton(
                        text = SharedRes.strings.cancel.text(),
                        leadingIcon = null,
                        style = ButtonStyle.PRIMARY,
                        onClick = onDismiss
                    )
            },
            title = {
                ModusText(
                    text = title,
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.h1
                )
            },
            text = {
                ModusText(
                    text = message,
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body
                )
            },
            properties = DialogProperties(
                dismissOnBackPress = isCancelable,
                dismissOnClickOutside = isCancelable
            )
        )
    }
}
