/*
 * Renders modal prompt dialogs that share one layout: a column on the theme surface with a header,
 * a body text, a 26 dp gap and a button row. Each function is composable and draws only while the
 * caller keeps it in composition. The caller therefore shows or hides a dialog by calling it or
 * not, and resets its own state inside the callbacks. The permission prompt blocks back-press and
 * outside-tap dismissal, while the other two let those gestures run onDismiss.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun showPermissionDialog(promptHeader: String, promptBody: String, onDismiss: () -> Unit, onAllow: () -> Unit) {
    // Both dismiss gestures are turned off, so back press and taps outside do not reach onDismiss.
    // The continue button, which calls onAllow, is the only control in this dialog.
    Dialog(onDismissRequest = {
        onDismiss()
    }, properties = DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false
    )
    ) {
        // IntrinsicSize.Min makes the column only as tall as its children need, so the surface
        // background ends just below the button row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(ModusTheme.colors.surface)
                .padding(15.dp)
        ) {
            Text(
                text = promptHeader,
                modifier = Modifier.padding(bottom = 5.dp),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h4,
            )

            Text(
                text = promptBody,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body1,
            )
            // Fixed gap separating the body text from the buttons; the same 26 dp is used in every
            // dialog here.
            Spacer(Modifier.height(26.dp))
            // Arrangement.End pushes the single button to the right edge of the full-width row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                ModusButton(
                    text = text(SharedRes.strings.continue_text),
                    modifier = Modifier.kmpTestTag("permissionAllowButton"),
                    onClick = { onAllow() }
                )
            }
        }
    }
}

@Composable
fun showOpenSettingsDialog(promptHeader: String, promptBody: String, onDismiss: () -> Unit, onOpenSettings: () -> Unit) {
    // Default DialogProperties leave back press and outside taps enabled, so either gesture calls
    // onDismiss, just like the button below.
    Dialog(onDismissRequest = {
        onDismiss()
    }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(ModusTheme.colors.surface)
                .padding(15.dp)
        ) {

            Text(
                text = promptHeader,
                modifier = Modifier.padding(bottom = 5.dp),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h4,
            )

            Text(
                text = promptBody,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body1,
            )
            Spacer(Modifier.height(26.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // Outline styling on a standard button; its test tag differs from the permission
                // button's, so UI tests can tell the two dialogs apart.
                ModusButton(
                    text = text(SharedRes.strings.dismiss),
                    modifier = Modifier.kmpTestTag("settingsDismissButton"),
                    type = ButtonType.STANDARD,
                    style = ButtonStyle.OUTLINE_PRIMARY,
                    onClick = { onDismiss() }
                )
            }

        }
    }
}


/**
 * Shows a message with one full-width button; the button and every dismiss gesture all call
 * onDismiss, so there is a single exit path.
 */
@Composable
fun showSingleButtonDialog(
    title: String,
    message: String,
    buttonText: String? = text(SharedRes.strings.settings_dialog_ok),
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = {
        onDismiss()
    }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(ModusTheme.colors.surface)
                .padding(15.dp)
        ) {

            Text(
                text = title,
                modifier = Modifier.padding(bottom = 5.dp),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h4,
            )

            Text(
                text = message,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body1,
            )
            Spacer(Modifier.height(26.dp))
            // The button sets its own fillMaxWidth, so it spans the whole row and the Center
            // arrangement has no visible effect; the other dialogs right-align their buttons.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {

                // An explicit null buttonText falls back to the same settings_dialog_ok string as
                // the parameter default, so callers may pass a nullable label.
                ModusButton(
                    text = buttonText ?: text(SharedRes.strings.settings_dialog_ok),
                    modifier = Modifier
                        .fillMaxWidth()
                        .kmpTestTag("singleButtonDialogDismissButton"),
                    type = ButtonType.STANDARD,
                    style = ButtonStyle.PRIMARY,
                    onClick = { onDismiss() },
                )

            }

        }
    }
}
