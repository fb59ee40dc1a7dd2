/*
 * Three composable modal dialogs share one layout: a surface-coloured column with a header, body
 * text, a 26dp gap and a row of buttons. The caller owns whether a dialog is shown. Each dialog
 * only reports the user's choice through its callbacks and never hides itself, so the caller must
 * stop composing it after a callback fires. The permission dialog blocks back-press and
 * outside-tap dismissal, so its continue button is the way out. The other two dialogs also call
 * onDismiss on those gestures.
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
import androidx.compose.ui.Alignment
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

/**
 * Both dismiss flags are false, so a back press or an outside tap does not reach onDismissRequest.
 * In practice onAllow, fired by the single continue button, is the callback the user triggers;
 * onDismiss is only wired to the dialog's request.
 */
@Composable
fun showPermissionDialog(
    promptHeader: String, promptBody: String, onDismiss: () -> Unit, onAllow: () -> Unit,
) {
    Dialog(
        onDismissRequest = { onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = false, dismissOnClickOutside = false
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(color = ModusTheme.colors.surface)
                .padding(15.dp)
        ) {
            Text(
                text = promptHeader,
                style = ModusTheme.typography.h4,
                color = ModusTheme.colors.onSurface,
                modifier = Modifier.padding(bottom = 5.dp),
            )
            Text(
                text = promptBody, style = ModusTheme.typography.body1, color = ModusTheme.colors.onSurface,
            )
            Spacer(modifier = Modifier.height(26.dp))
            Row(
                modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top
            ) {

                // The test tag lets UI tests find this button. The permission dialog offers no
                // decline button, only continue.
                ModusButton(
                    text(SharedRes.strings.continue_text),
                    Modifier.kmpTestTag("permissionAllowButton"),
                    null,
                    onClick = { onAllow() },
                )
            }
        }
    }
}

/**
 * showOpenSettingsButton defaults to false. In that case only the dismiss button is composed, and
 * onOpenSettings can never be called. Default dialog properties apply, so a back press or an
 * outside tap calls onDismiss, exactly as the dismiss button does.
 */
@Composable
fun showOpenSettingsDialog(
    promptHeader: String, promptBody: String, onDismiss: () -> Unit, showOpenSettingsButton: Boolean = false,
    onOpenSettings: () -> Unit,
) {
    Dialog(
        onDismissRequest = { onDismiss() },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(color = ModusTheme.colors.surface)
                .padding(15.dp)
        ) {
            Text(
                text = promptHeader,
                style = ModusTheme.typography.h4,
                color = ModusTheme.colors.onSurface,
                modifier = Modifier.padding(bottom = 5.dp),
            )
            Text(
                text = promptBody, style = ModusTheme.typography.body1, color = ModusTheme.colors.onSurface,
            )
            Spacer(modifier = Modifier.height(26.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                verticalAlignment = Alignment.Top
            ) {
                ModusButton(
                    text(SharedRes.strings.dismiss),
                    Modifier.kmpTestTag("settingsDismissButton"),
                    null,
                    onClick = { onDismiss() },
                    buttonType = ButtonType.STANDARD,
                    buttonStyle = ButtonStyle.OUTLINE_PRIMARY
                )
                // Composed only while the flag is true. Toggling the flag between recompositions
                // adds or removes the button without rebuilding the dialog.
                if (showOpenSettingsButton) {
                    ModusButton(
                        text(SharedRes.strings.settings),
                        Modifier.kmpTestTag("settingsOpenButton"),
                        null,
                        onClick = { onOpenSettings() }
                    )
                }
            }
        }
    }
}

/**
 * The default buttonText is resolved from shared string resources each time the function is called
 * without that argument. The parameter is nullable and is passed straight through to ModusButton.
 */
@Composable
fun showSingleButtonDialog(
    title: String,
    message: String,
    buttonText: String? = text(SharedRes.strings.settings_dialog_ok),
    onDismiss: () -> Unit,
) {
    Dialog(
        onDismissRequest = { onDismiss() },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(color = ModusTheme.colors.surface)
                .padding(15.dp)
        ) {
            Text(
                text = title,
                style = ModusTheme.typography.h4,
                color = ModusTheme.colors.onSurface,
                modifier = Modifier.padding(bottom = 5.dp),
            )
            Text(
                text = message,
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
            )
            Spacer(modifier = Modifier.height(26.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // The button fills the row's width, so it spans the whole dialog. Both the button
                // and onDismissRequest call onDismiss, so the caller cannot tell a tap on the
                // button from a back press or an outside tap.
                ModusButton(
                    buttonText,
                    Modifier.fillMaxWidth().kmpTestTag("singleButtonDialogDismissButton"),
                    null,
                    onClick = { onDismiss() },
                    buttonType = ButtonType.STANDARD,
                    buttonStyle = ButtonStyle.PRIMARY,
                )
            }
        }
    }
}
