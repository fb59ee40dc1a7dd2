/*
 * Two composable text-input dialogs built on GenericDialog, each keeping its field text in a
 * remembered state object. ValidatingDialog runs the caller's validator on each edit and uses the
 * result to enable or block both the confirm button and the keyboard Done action.
 * DirectoryServerUrlDialog sends the entered text as a SettingsEvent and hides itself through a
 * visibility flag owned by the caller.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewStringState
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * Returns an error message for the given text; a blank result counts as valid.
 */
typealias onValidateCallback = (String) -> String

// Text input dialog whose confirm action is only enabled while onValidate returns a blank error.
@Composable
fun ValidatingDialog(
    title: String,
    textValue: String,
    onValidate: onValidateCallback,
    keyboardType: KeyboardType = KeyboardType.Text,
    onConfirm: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Seeded from textValue only on first composition, so later changes to textValue do not reset
    // the field.
    val viewState = remember { TextFieldState().apply { updateTextFieldState(textValue) } }
    // Starts true, so confirming works until the validator reports an error.
    val isEnabled = remember { mutableStateOf(true) }
    GenericDialog(
        modifier = modifier,
        properties = GenericDialogProperties(
            title = title,
            confirmButtonText = stringResource(SharedRes.strings.settings_dialog_ok)
        ),
        onTextChanged = {
            if (isEnabled.value) {
                // The dialog closes first, then onConfirm receives the field text as it is at that
                // moment.
                onClose()
                onConfirm(viewState.textFieldState.value)
            }
        },
        onClose = {
            onClose()
        },
        textFieldState = textValue,
        onConfirmEnabled = isEnabled
    ) {
        // The wrapped validator also sets isEnabled: "" gives true, "Too short" gives false.
        EditTextView(
            viewState,
            onImeActionDone = {
                if (isEnabled.value) {
                    // Keyboard Done checks the same flag, so it cannot confirm invalid text.
                    onClose()
                    onConfirm(viewState.textFieldState.value)
                }
            },
            onValidate = { text ->
                val error = onValidate(text)
                isEnabled.value = error.isBlank()
                error
            },
            keyboardType
        )
    }
}

/**
 * The caller owns visibility: confirming or closing sets showDialogState to false.
 */
@Composable
fun DirectoryServerUrlDialog(
    showDialogState: MutableState<Boolean>,
    textValue: String,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    val viewState = remember { TypeViewStringState().apply { updateTextFieldState(textValue) } }
    GenericDialog(
        properties = GenericDialogProperties(
            title = stringResource(SharedRes.strings.settings_dev_password),
            confirmButtonText = stringResource(SharedRes.strings.settings_dialog_ok)
        ),
        onTextChanged = {
            showDialogState.value = false
            onSettingsEvent(SettingsEvent.DevDirectoryServerUrl(viewState.textFieldState.value))
        },
        onClose = {
            showDialogState.value = false
        },
        textFieldState = textValue
    ) {
        // Keyboard Done sends the same DevDirectoryServerUrl event with the current text.
        DevSettingsEditTextView(viewState, onImeActionDone = {
            onSettingsEvent(SettingsEvent.DevDirectoryServerUrl(viewState.textFieldState.value))
        })
    }
}
