/*
 * Shows a modal upgrade prompt built from DialogArgs and renders nothing while those args are
 * null. The dialog keeps no state of its own, so the caller hides it by passing null again.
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

/**
 * OK always calls onConfirm. The cancel button, back press and outside taps all call onDismiss,
 * and the last two work only when isCancelable is true.
 */
@Composable
fun UpgradeDialog(
    dialogArgs: DialogArgs?,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    if (dialogArgs != null) {
        // isCancelable sets both dismiss flags, so a non-cancelable dialog ignores back press and
        // outside taps, and only its buttons raise a callback.
        AlertDialog(
            properties = DialogProperties(
                dismissOnBackPress = dialogArgs.isCancelable,
                dismissOnClickOutside = dialogArgs.isCancelable
            ),
            onDismissRequest = onDismiss,
            confirmButton = {
                ModusButton(
                    text = text(SharedRes.strings.settings_dialog_ok),
                    leadingIcon = null,
                    style = ButtonStyle.PRIMARY,
                    onClick = onConfirm
                )
            },
            dismissButton = {
                // Only a recommended upgrade can be postponed
                if (dialogArgs.upgradeType == "RECOMMENDED") {
                    // The match is exact and case-sensitive, so any other upgradeType value leaves
                    // only the OK button.
                    ModusButton(
                        text = text(SharedRes.strings.cancel),
                        leadingIcon = null,
                        style = ButtonStyle.PRIMARY,
                        onClick = onDismiss
                    )
                }
            },
            title = {
                ModusText(
                    text = dialogArgs.title,
                    style = ModusTheme.typography.h1,
                    color = ModusTheme.colors.onSurface
                )
            },
            text = {
                ModusText(
                    text = dialogArgs.message,
                    style = ModusTheme.typography.body,
                    color = ModusTheme.colors.onSurface
                )
            },
            modifier = Modifier.kmpTestTag("upgradeDialog"),
        )
    }
}
