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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * Composable function that renders a generic dialog with high configurability options with [GenericDialogProperties],
 * which accepts positive and negative button types with text and callback to correspond to a confirm button, dismiss button or null.
 * The dialog container uses the theme's surface color.
 * When confirmed, the [onConfirmButton] with the [value] is triggered.
 *
 * @param modifier The modifier to be applied to the modal
 * @param value the value passed to the onConfirmButton param as Generic Data type
 * @param dialogProperties class for getting GenericDialog UI configurations
 * @param onConfirmButton Trigger for positive button as Lambda high-order function with the [value] passed to the trigger
 * @param onDismissButton Trigger for when the modal is completely dismissed.
 * @param customDialogBodyContent Composable function content, defaults to empty, but used to render a custom body
 *        into the dialog view
 */
@Composable
fun <T> GenericDialog(
    modifier: Modifier = Modifier,
    value: T,
    dialogProperties: GenericDialogProperties,
    onConfirmButton: (T) -> Unit,
    onDismissButton: () -> Unit,
    confirmButtonEnabled: MutableState<Boolean> = mutableStateOf(true),
    customDialogBodyContent: (@Composable () -> Unit)? = {}
) {
    // Dismissal by back press or outside click follows isCancellable
    val dialogProps = DialogProperties(
        dismissOnBackPress = dialogProperties.isCancellable,
        dismissOnClickOutside = dialogProperties.isCancellable
    )

    // onDismissRequest fires for back press or outside click only when isCancellable is true, per
    // dialogProps above.
    AlertDialog(
        modifier = modifier,
        onDismissRequest = onDismissButton,
        confirmButton = {
            if (!dialogProperties.positiveButtonText.isNullOrEmpty()) {
                // The confirm button exists only when positiveButtonText is non-empty. Its enabled
                // flag reads confirmButtonEnabled.value, so changing that state re-enables or
                // disables it in place.
                ModusButton(
                    onClick = { onConfirmButton(value) },
                    text = dialogProperties.positiveButtonText ?: "",
                    modifier = Modifier.kmpTestTag("confirmButton"),
                    style = dialogProperties.positiveButtonStyle,
                    enabled = confirmButtonEnabled.value
                )
            }
        },
        dismissButton = {
            if (!dialogProperties.negativeButtonText.isNullOrEmpty()) {
                // This button, the close icon, and back press or outside click all call the same
                // onDismissButton, so the caller cannot tell them apart.
                ModusButton(
                    onClick = onDismissButton,
                    text = dialogProperties.negativeButtonText ?: "",
                    modifier = Modifier.kmpTestTag("dismissButton"),
                    style = dialogProperties.negativeButtonStyle
                )
            }
        },
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (!dialogProperties.title.isNullOrEmpty()) {
                    // A weight of 1f lets the title take the leftover width, keeping the close
                    // icon at the trailing edge.
                    Text(
                        modifier = Modifier.weight(weight = 1f),
                        text = dialogProperties.title ?: "",
                        style = dialogProperties.titleTextStyle ?: ModusTheme.typography.h6,
                        color = ModusTheme.colors.onSurface_0d7
                    )
                }
                // The close icon calls onDismissButton even when isCancellable is false, so it
                // still closes a non-cancellable dialog.
                if (dialogProperties.showCloseIcon) {
                    IconButton(
                        modifier = Modifier.padding(4.dp)
                            .kmpTestTag("closeIcon"),
                        onClick = onDismissButton
                    ) {
                    }
                }
            }
        },
        text = {
            if (!dialogProperties.message.isNullOrEmpty()) {
                // message wins over annotatedMessage, and the custom body shows only when both are
                // null or empty. The emptiness check above is what keeps the !! from throwing.
                Text(
                    text = dialogProperties.message!!,
                    style = dialogProperties.messageTextStyle ?: ModusTheme.typography.body2,
                    color = ModusTheme.colors.onSurface_0d7
                )
            } else if (!dialogProperties.annotatedMessage.isNullOrEmpty()) {
                Text(
                    text = dialogProperties.annotatedMessage!!,
                    style = dialogProperties.messageTextStyle ?: ModusTheme.typography.body2,
                    color = ModusTheme.colors.onSurface_0d7
                )
            } else {
                // A null body renders nothing, leaving the dialog with no text area content.
                customDialogBodyContent?.invoke()
            }
        },
        containerColor = ModusTheme.colors.surface_0d7,
        properties = dialogProps
    )
}

/**
 * Composable that renders a generic input dialog
 *
 * @param modifier The modifier to be applied to the modal
 * @param initialValue initial text passed for the GenericDialog as the initial value when the dialog first opens
 * @param dialogProperties class for getting GenericDialog UI configurations
 * @param onConfirmButton Trigger for positive button as Lambda high-order function with the [value] passed to the trigger
 * @param onDismissButton Trigger for when the modal is completely dismissed.
 * @param textFieldLabel Text displayed on top border of text field when text field is not focused
 * @param placeholder placeholder text displayed when text field is focused
 */
@Composable
fun GenericInputDialog(
    modifier: Modifier = Modifier,
    initialValue: String,
    dialogProperties: GenericDialogProperties,
    onConfirmButton: (String) -> Unit,
    onDismissButton: () -> Unit,
    confirmButtonEnabled: MutableState<Boolean> = mutableStateOf(true),
    textFieldLabel: String? = null,
    placeholder: String? = null,
) {
    // The text lives in remembered state, so typing survives recomposition. initialValue is read
    // only on first composition; later changes to it do not reset the field.
    val dialogText = remember { mutableStateOf(initialValue) }
    // Each keystroke recomposes this call with the current text as value, so the confirm callback
    // receives what is in the field at click time.
    GenericDialog(
        modifier = modifier,
        value = dialogText.value,
        dialogProperties = dialogProperties,
        onConfirmButton = onConfirmButton,
        onDismissButton = onDismissButton,
        confirmButtonEnabled = confirmButtonEnabled,
        customDialogBodyContent = {
            ModusOutlineTextField(
                value = dialogText.value,
                label = textFieldLabel?.let { { Text(text = textFieldLabel) } },
                placeholder = placeholder?.let { { Text(text = placeholder) } },
                onValueChange = { dialogText.value = it },
                modifier = Modifier.fillMaxWidth()
                    .padding(top = 8.dp)
            )
        }
    )
}
