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
import com.welvavex.shared.resources.SharedRes.strings
import com.welvavex.shared.resources.text

/**
 * Dialog for the permission prompt when permission has not been granted.
 *
 * This dialog should be shown to the user when the app needs to access
 * device files or documents, but does not have authorization. It prompts a permission request.
 *
 * @param promptHeader The header text for the dialog.
 * @param promptBody The body text for the dialog.
 * @param onDismiss Callback to be invoked when the dialog is dismissed.
 * @param onAllow Callback to be invoked when the user allows the permission.
 */
@Composable
internal fun showPermissionDialog(promptHeader:String,promptBody:String,
                                  onDismiss: () -> Unit,onAllow : () -> Unit) {
    // Back press and taps outside are both disabled, so neither calls onDismiss; pressing
    // Continue, which calls onAllow, is the only way out this dialog offers.
    Dialog(onDismissRequest = onDismiss,properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false
    ))
    {
        // IntrinsicSize.Min sizes the column to the minimum intrinsic height of its children, so
        // the surface background ends with the button row.
        Column(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)
                .background( ModusTheme.colors.surface).padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = promptHeader,
                modifier = Modifier.padding(bottom = 5.dp),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h4)
            Text( text = promptBody,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body1)
            // This fixed 26.dp gap separates the body text from the buttons; all three dialogs use
            // the same value.
            Spacer(modifier = Modifier.height(26.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Anything that finds this button by the "permissionAllowButton" tag depends on
                // this exact string.
                ModusButton(
                    text = text(strings.continue_text),
                    modifier = Modifier.kmpTestTag("permissionAllowButton"),
                    onClick = onAllow
                )
            }

        }
    }
}

/**
 * Dialog to inform the user that permission has been denied.
 *
 * This dialog should be displayed when the app requires access to device files or documents,
 * but the user has denied it. It shows an informative message and a dismiss button.
 *
 * @param promptHeader The header text for the dialog.
 * @param promptBody The body text for the dialog.
 * @param onDismiss Callback invoked when the dialog is dismissed.
 * @param onOpenSettings Callback for opening the settings page; not used by this dialog.
 *
 */
@Composable
internal fun showOpenSettingsDialog(promptHeader:String,promptBody:String,
                              onDismiss: () -> Unit,onOpenSettings : () -> Unit) {
    // Default DialogProperties apply, so a back press or a tap outside calls onDismiss, the same
    // callback as the Dismiss button.
    Dialog(onDismissRequest = onDismiss)
    {
        Column(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)
                .background( ModusTheme.colors.surface).padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = promptHeader,
                modifier = Modifier.padding(bottom = 5.dp),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h4)
            Text( text = promptBody,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body1)
            Spacer(modifier = Modifier.height(26.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Outline style; the "settingsDismissButton" tag must stay unchanged for lookups
                // by tag.
                ModusButton(
                    text = text(strings.dismiss),
                    buttonType = ButtonType.STANDARD,
                    buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                    modifier = Modifier.kmpTestTag("settingsDismissButton"), onClick = onDismiss
                )
            }

        }
    }
}

/**
 * Dialog with a title, a message and one full-width button. The button, a back press and a tap
 * outside all call onDismiss, so callers cannot tell them apart. buttonText defaults to the
 * settings_dialog_ok string, read during composition.
 */
@Composable
internal fun showSingleButtonDialog(
    title: String,
    message: String,
    buttonText :String? = text(strings.settings_dialog_ok),
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)
                .background(ModusTheme.colors.surface).padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = title,
                modifier = Modifier.padding(bottom = 5.dp),
                color = ModusTheme.colors.onSurface, style = ModusTheme.typography.h4)
            Text( text = message,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body1)
            Spacer(modifier = Modifier.height(26.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // fillMaxWidth makes the button span the row, so the Center arrangement has no
                // visible effect while this modifier stays.
                ModusButton(
                    text = buttonText,
                    buttonType = ButtonType.STANDARD,
                    buttonStyle = ButtonStyle.PRIMARY,
                    modifier = Modifier.fillMaxWidth()
                        .kmpTestTag("singleButtonDialogDismissButton"),
                    onClick = onDismiss
                )
            }
        }
    }
}
