/*
 * Builds the settings-screen dialogs and the text inputs inside them. ValidatingDialog puts
 * EditTextView in an AlertDialog, and each edit stores the text in a TextFieldState and runs the
 * validator again. A null result from the validator sets the shared isEnabled flag, and that flag
 * gates the keyboard Done action. DirectoryServerUrlDialog and LogLevelDialog show only while
 * their MutableState<Boolean> is true; closing or picking sets it false, and a pick or confirm
 * raises a SettingsEvent. DevSettingsEditTextView edits a TypeViewStringState with no validation.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewStringState
import com.welvavex.kmp.util.LogLevel

@Composable
fun ValidatingDialog(
    title: String,
    textValue: String,
    onValidate: (String) -> String?,
    keyboardType: KeyboardType,
    onConfirm: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Seeded by validating the starting text. Since remember has no keys, a later textValue or
    // onValidate does not reset this flag, and only the wrapping validator below changes it.
    val isEnabled = remember { mutableStateOf(onValidate(textValue) == null) }
    // Keyed on onValidate alone, so a different validator instance rebuilds the state with the
    // current textValue, while a changed textValue with the same validator keeps the old state.
    val viewState = remember(onValidate) {
        TextFieldState(
            value = textValue,
            valueValidate = onValidate
        )
    }
    AlertDialog(
        onDismissRequest = onClose,
        modifier = modifier,
        title = {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
            )
        },
        text = {
            EditTextView(
                viewState = viewState,
                onImeActionDone = remember(isEnabled, onClose, onConfirm, viewState) {
                    {
                        // Done is ignored while the text fails validation. onClose runs before
                        // onConfirm, and the confirmed text is read from viewState at that moment
                        // rather than captured earlier.
                        if (isEnabled.value) {
                            onClose()
                            onConfirm(viewState.textFieldState.value)
                        }
                    }
                },
                // The confirm action is only allowed while the current text validates
                onValidate = remember(onValidate, isEnabled) {
                    { text: String ->
                        val chk = onValidate(text)
                        // For example, if the validator returns an error message, isEnabled
                        // becomes false and Done does nothing; if it returns null, isEnabled
                        // becomes true. The message is returned unchanged so EditTextView can
                        // store it as the visible error.
                        isEnabled.value = chk == null
                        chk
                    }
                },
                keyboardType = keyboardType,
            )
        },
        confirmButton = {},
        dismissButton = {},
    )
}

@Composable
private fun DirectoryServerUrlDialog(
    showDialogState: MutableState<Boolean>,
    textValue: String,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Reading through the delegate subscribes this composable to the flag, so setting it false
    // anywhere removes the dialog on the next recomposition.
    val showDialog by showDialogState

    if (showDialog) {
        // Keyed on textValue, so a new starting value throws away unconfirmed edits.
        val viewState = remember(textValue) { TypeViewStringState(textValue) }
        // The lambda's argument is not used; the URL sent is always read from viewState. The
        // dialog is hidden before the event is raised.
        val onConfirm = remember(showDialogState, onSettingsEvent, viewState) {
            { it: String ->
                showDialogState.value = false
                onSettingsEvent(SettingsEvent.DevDirectoryServerUrl(viewState.textFieldState.value))
            }
        }
        // The Yes button closes the dialog and raises the event. The field's Done action raises
        // the same event but leaves the dialog open, and No closes the dialog without raising
        // anything.
        AlertDialog(
            onDismissRequest = { showDialogState.value = false },
            title = {
                Text(
                    text = localized(LocalizationKeys.CONTENT_SETTINGS_DEV_CLIENT_DIRECTORY_URL),
                )
            },
            text = {
                DevSettingsEditTextView(viewState = viewState, onImeActionDone = remember(onSettingsEvent, viewState) {
                    { onSettingsEvent(SettingsEvent.DevDirectoryServerUrl(viewState.textFieldState.value)) }
                })
            },
            confirmButton = {
                TypeViewBuilder.positiveButton(
                    title = localized(LocalizationKeys.ACTION_YES),
                    onClick = { onConfirm(viewState.textFieldState.value) },
                )
            },
            dismissButton = {
                TypeViewBuilder.negativeButton(
                    title = localized(LocalizationKeys.ACTION_NO),
                    onClick = { showDialogState.value = false },
                )
            },
        )
    }
}

@Composable
private fun EditTextView(
    viewState: TextFieldState,
    onImeActionDone: () -> Unit,
    onValidate: (String) -> String?,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // A local TextFieldValue holds the text together with its cursor and selection. Its text is
    // seeded from viewState and is reset whenever a different viewState is passed in.
    var textFieldValue by remember(viewState) {
        mutableStateOf(
            value = TextFieldValue(
                text = viewState.textFieldState.value,
            )
        )
    }
    TypeViewBuilder.editText(
        value = textFieldValue,
        error = viewState.errorState.value,
        keyboardActions = remember(onImeActionDone) {
            // Done first hides the software keyboard, then moves focus down, and only then calls
            // the caller's callback.
            KeyboardActions(onDone = {
                keyboardController?.hide()
                focusManager.moveFocus(FocusDirection.Down)
                onImeActionDone()
            })
        },
        onValueChange = remember(viewState, onValidate) {
            { it: TextFieldValue ->
                textFieldValue = it
                // The text is stored before validation, so viewState always holds the latest text,
                // even when it is invalid. The error, or null, is then stored and shown on the
                // next recomposition.
                viewState.updateTextFieldState(it.text)
                val error = onValidate(it.text)
                viewState.updateErrorState(error)
            }
        },
        keyboardType = keyboardType,
        enabled = true,
    )
}

/**
 * Edits a TypeViewStringState, showing its hint, error and allowed values. Each change is written
 * straight back to the state with no validation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DevSettingsEditTextView(
    viewState: TypeViewStringState,
    isSelected: Boolean = false,
    onImeActionDone: () -> Unit = {}
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    var textFieldValue by remember(viewState) {
        mutableStateOf(
            value = TextFieldValue(
                text = viewState.getValue(),
            )
        )
    }
    TypeViewBuilder.editText(
        value = textFieldValue,
        possibleValues = remember(viewState) {
            // Computed once for each viewState and joined with commas; for example, the values a,
            // b become "a,b". The result is null when the state reports no possible values.
            viewState.getPossibleValues()?.joinToString(",")
        },
        error = viewState.getError(),
        placeHolder = viewState.getHint(),
        onValueChange = remember(onImeActionDone, viewState) {
            { it: TextFieldValue ->
                textFieldValue = it
                viewState.updateTextFieldState(it.text)
            }
        },
        keyboardActions = remember(onImeActionDone) {
            KeyboardActions(onDone = {
                keyboardController?.hide()
                focusManager.moveFocus(FocusDirection.Down)
                onImeActionDone()
            })
        },
        isSelected = isSelected,
        keyboardType = KeyboardType.Text,
        enabled = true,
    )
}

/**
 * Lists logLevels for picking. selectedOption only marks the current entry; picking reports the
 * chosen LogLevel through onSettingsEvent and closes the dialog.
 */
@Composable
fun LogLevelDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    logLevels: List<LogLevel>,
    selectedOption: MutableState<Int?>
) {
    val showDialog by showDialogState

    if (showDialog) {
        // The title mapper puts ">>" in front of the entry whose intCode equals selectedOption and
        // spaces in front of the others. For example, a selectedOption of 3 shows the level with
        // intCode 3 as ">> NAME". A null selection is compared as -1, so no entry is marked unless
        // a level uses that code. updateItems runs on every composition of the dialog body.
        AlertDialog(
            onDismissRequest = { showDialogState.value = false },
            title = {
                Text(
                    text = localized(LocalizationKeys.LABEL_SETTINGS_DEV_LOG_LEVEL),
                    style = MaterialTheme.typography.bodyLarge,
                )
            },
            text = {
                val viewModel = viewModel<TypeViewListChoiceView.Companion.ChoiceItemsViewModel>()
                viewModel.updateItems(
                    items = logLevels,
                    titleMapper = { logLevel ->
                        val prefix = if (logLevel.intCode == selectedOption.value?: -1) ">>" else "    "
                        "$prefix ${logLevel.name}"
                    })
               TypeViewListChoiceView<LogLevel>(
                    onItemSelected = remember(onSettingsEvent, selectedOption) {
                        {
                            // The picked item is reported as is, so no selection needs to be
                            // stored before an item is picked.
                            it: LogLevel ->
                            showDialogState.value = false
                            // The reported level is the one picked in the dialog
                            onSettingsEvent(
                                SettingsEvent.LogLevelEvent(
                                    it
                                )
                            )
                        }
                    },
                   viewModel = viewModel
                )
            },
            confirmButton = {},
            dismissButton = {
                TypeViewBuilder.negativeButton(
                    title = localized(LocalizationKeys.START_ACTION_CANCEL),
                    onClick = { showDialogState.value = false },
                )
            },
        )
    }
}
