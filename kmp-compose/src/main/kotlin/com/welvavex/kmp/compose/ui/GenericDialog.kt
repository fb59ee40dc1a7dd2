/*
 * Renders a Material 3 alert dialog whose buttons, title row, body and dismissal behaviour are all
 * driven by one GenericDialogProperties object. Confirming hands the caller's value back through
 * onConfirmButton. The dismiss button, the close icon and any back-press or outside-click
 * dismissal all go to the same onDismissButton callback, so the caller cannot tell them apart.
 * Colours and fallback text styles come from ModusTheme.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * GenericDialog composable.
 *
 * @param modifier Modifier for styling.
 * @param value Value to return on successful confirmation
 * @param dialogProperties Properties of the dialog
 * @param onConfirmButton Callback for handling when the confirm button is clicked
 * @param onDismissButton Callback for handling when the dismiss button is clicked
 * @param confirmButtonEnabled State to view if the confirm button is enabled or not
 * @param customDialogBodyContent Body shown when neither a message nor an annotated message is set
 */

@Composable
fun <T> GenericDialog(
    modifier: Modifier = Modifier,
    value: T,
    dialogProperties: GenericDialogProperties,
    onConfirmButton: (T) -> Unit,
    onDismissButton: () -> Unit,
    confirmButtonEnabled: MutableState<Boolean> = mutableStateOf(true),
    customDialogBodyContent: @Composable (() -> Unit)? = {}
) {

    // Back press and outside click both follow isCancellable. When it is false, only the buttons
    // or the close icon can close the dialog.
    val dialogProperty = DialogProperties(
        dismissOnBackPress = dialogProperties.isCancellable,
        dismissOnClickOutside = dialogProperties.isCancellable
    )

    AlertDialog(
        onDismissRequest = onDismissButton,


        confirmButton = {
            if (!dialogProperties.positiveButtonText.isNullOrEmpty()) {
                // Shown only when positiveButtonText is neither null nor empty. Because enabled
                // reads confirmButtonEnabled.value, a caller that flips that state re-enables or
                // disables the button on the next recomposition. The click passes along the value
                // given to this composable.
                ModusButton(
                    modifier = Modifier.kmpTestTag("confirmButton"),
                    text = dialogProperties.positiveButtonText.toString(),
                    style = dialogProperties.positiveButtonStyle,
                    enabled = confirmButtonEnabled.value,
                    onClick = { onConfirmButton(value) }
                )
            }
        },

        modifier = modifier,

        dismissButton = {
            if (!dialogProperties.negativeButtonText.isNullOrEmpty()) {
                // Uses the same non-null, non-empty rule as the confirm button, applied to
                // negativeButtonText. It has no enabled flag, so it is always clickable when
                // shown.
                ModusButton(
                    modifier = Modifier.kmpTestTag("dismissButton"),
                    text = dialogProperties.negativeButtonText.toString(),
                    style = dialogProperties.negativeButtonStyle,
                    onClick = { onDismissButton() }
                )
            }
        },

        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the title fill the width the close icon does not use, which
                // keeps the icon at the end. If there is no title, the row holds only the icon.
                if (!dialogProperties.title.isNullOrEmpty()) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = dialogProperties.title.toString(),
                        color = ModusTheme.colors.onSurface,
                        style = dialogProperties.titleTextStyle ?: ModusTheme.typography.h6
                    )
                }
                // Decided apart from the title, so a dialog can show the close icon with no title
                // text.
                if (dialogProperties.showCloseIcon) {
                    IconButton(
                        modifier = Modifier.padding(4.dp).kmpTestTag("closeIcon"),
                        onClick = onDismissButton
                    ) {
                        CloseIcon()
                    }
                }
            }
        },

        text = {
            if (!dialogProperties.message.isNullOrEmpty()) {
                // The body picks the first usable source: plain message, then annotatedMessage,
                // then the custom content. messageTextStyle or body2 styles both text forms.
                Text(
                    text = dialogProperties.message.toString(),
                    color = ModusTheme.colors.onSurface,
                    style = dialogProperties.messageTextStyle ?: ModusTheme.typography.body2
                )
            } else if (!dialogProperties.annotatedMessage.isNullOrEmpty()) {
                // The !! assertion holds because the isNullOrEmpty check in this branch has
                // already excluded null.
                Text(
                    text = dialogProperties.annotatedMessage!!,
                    color = ModusTheme.colors.onSurface,
                    style = dialogProperties.messageTextStyle ?: ModusTheme.typography.body2
                )
            } else {
                // Reached only when neither message form has text. Both the default empty lambda
                // and a null value leave the body blank.
                customDialogBodyContent?.let { customContent ->
                    customContent()
                }

            }
        },

        containerColor = ModusTheme.colors.surface,
        properties = dialogProperty
    )
}
