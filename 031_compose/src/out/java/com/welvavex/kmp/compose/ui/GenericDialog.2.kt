/*
 * Renders app dialogs on a Material3 AlertDialog, styled with ModusTheme colours and typography.
 * GenericDialog takes its texts, button styles and flags from GenericDialogProperties and hands
 * the caller's value back through onConfirmButton. GenericInputDialog wraps it: it keeps the typed
 * text in remembered state and supplies a text field as the body, so confirming passes the current
 * text. The dismiss button, the close icon and a back press or outside tap all call the same
 * onDismissButton.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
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

@Composable
fun <T> GenericDialog(
    modifier: Modifier = Modifier,
    value : T,
    dialogProperties: GenericDialogProperties,
    onConfirmButton: (T) -> Unit,
    onDismissButton: () -> Unit,
    confirmButtonEnabled: MutableState<Boolean> = mutableStateOf(true),
    customDialogBodyContent: (@Composable () -> Unit)? = {},
) {
    // Both positional arguments are isCancellable, so back-press dismissal and outside-tap
    // dismissal are on or off together; when either fires, AlertDialog calls onDismissRequest,
    // which is onDismissButton.
    val properties = DialogProperties(
        dialogProperties.isCancellable,
        dialogProperties.isCancellable
    )
    AlertDialog(onDismissRequest = onDismissButton,
        confirmButton = {
            dialogProperties.positiveButtonText?.let {
                // A null or empty positiveButtonText leaves the confirm slot empty, which gives a
                // dialog with no confirm action.
                if (it.isNotEmpty()) {
                    // enabled reads confirmButtonEnabled.value during composition, so changing
                    // that state recomposes the button. The click passes the value given in this
                    // composition, not one read at click time.
                    ModusButton(
                        text = it,
                        modifier = Modifier.kmpTestTag("confirmButton"),
                        null,
                        style = dialogProperties.positiveButtonStyle,
                        enabled = confirmButtonEnabled.value,
                        onClick = {
                            onConfirmButton(value)
                        })
                }
            }
        },
        modifier = modifier,
        dismissButton = {
            dialogProperties.negativeButtonText?.let {
                // As with the confirm button, a null or empty negativeButtonText hides the dismiss
                // button. The close icon and a cancellable dismissal still reach onDismissButton.
                if (it.isNotEmpty()) {
                    ModusButton(
                        text = it,
                        modifier = Modifier.kmpTestTag("dismissButton"),
                        null,
                        style = dialogProperties.negativeButtonStyle,
                        onClick = {
                            onDismissButton()
                        })
                }
            }
        }, title = {
            val title = dialogProperties.title
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (!title.isNullOrEmpty()) {
                    val titleTextStyle = dialogProperties.titleTextStyle
                        ?: ModusTheme.typography.h6
                    // weight(1f) lets the title fill the space the close icon leaves, so long
                    // titles wrap instead of pushing the icon out of the row.
                    Text(
                        text = title,
                        modifier = Modifier.weight(1f),
                        color = ModusTheme.colors.onSurface,
                        style = titleTextStyle
                    )
                }
                // When the title is empty the icon is the only child, and SpaceBetween then places
                // it at the start of the row.
                if (dialogProperties.showCloseIcon) {
                    IconButton(
                        onClick = { onDismissButton() },
                        modifier = Modifier
                            .padding(4.dp)
                            .kmpTestTag("closeIcon")
                    )
                    {
                        Icon(imageVector = Icons.Filled.Close, contentDescription = "close")
                    }
                }
            }
        }, text = {
            when {
                // The branches are checked in order, so a plain message hides annotatedMessage and
                // the custom body. The non-null assertion below depends on this isNullOrEmpty
                // check.
                !dialogProperties.message.isNullOrEmpty() -> {
                    val messageTextStyle = dialogProperties.messageTextStyle
                        ?: ModusTheme.typography.body2
                    Text(
                        text = dialogProperties.message!!,
                        color = ModusTheme.colors.onSurface,
                        style = messageTextStyle
                    )
                }

                // AnnotatedString is a CharSequence, so isNullOrEmpty applies. The annotated text
                // keeps its span styles on top of messageTextStyle.
                !dialogProperties.annotatedMessage.isNullOrEmpty() -> {
                    val messageTextStyle = dialogProperties.messageTextStyle
                        ?: ModusTheme.typography.body2
                    Text(
                        text = dialogProperties.annotatedMessage!!,
                        color = ModusTheme.colors.onSurface,
                        style = messageTextStyle
                    )
                }

                else -> {
                    // This branch is reached only when both message fields are null or empty.
                    // GenericInputDialog's text field therefore appears only if its properties
                    // carry no message. A null customDialogBodyContent leaves the body blank.
                    customDialogBodyContent?.invoke()
                }
            }
        }, containerColor = ModusTheme.colors.surface, properties = properties)
}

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

    // remember keeps the typed text across recompositions. initialValue is read only on the first
    // composition, so later changes to it do not reset the field.
    val inputValue = remember { mutableStateOf(initialValue) }

    // Each keystroke updates inputValue, recomposes this function and passes the new text as
    // value. For example, typing "ab" over an initial "a" makes confirm deliver "ab".
    GenericDialog(
        modifier = modifier,
        value = inputValue.value,
        dialogProperties = dialogProperties,
        onConfirmButton = onConfirmButton,
        onDismissButton = onDismissButton,
        confirmButtonEnabled = confirmButtonEnabled,
        customDialogBodyContent = {
            ModusOutlineTextField(
                value = inputValue.value,
                onValueChange = {
                    inputValue.value = it
                },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                label = textFieldLabel?.let { { Text(it) } },
                placeholder = placeholder?.let { { Text(it) } }
            )
        }
    )
}
