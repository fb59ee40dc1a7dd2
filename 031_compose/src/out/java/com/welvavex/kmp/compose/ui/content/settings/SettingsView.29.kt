/*
 * Provides two developer-settings composables: a single-line text editor bound to a
 * TypeViewStringState, and a radio-button dialog for picking a log level. The editor keeps a local
 * TextFieldValue for the text and its selection, and sends the text of each edit back to the view
 * state. It requests focus once when it enters composition. On the Done key it hides the keyboard,
 * clears focus and then calls the caller's callback. The dialog tracks the highlighted option by
 * integer code and closes by setting the shared MutableState flag to false.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewStringState
import com.welvavex.kmp.util.LogLevel
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun DevSettingsEditTextView(
    viewState: TypeViewStringState,
    isSelected: Boolean = false,
    onImeActionDone: () -> Unit
) {
    val localFocusRequester = remember { FocusRequester() }

    // The collected value is read only when the remembered TextFieldValue below is created, so
    // later emissions from textFieldState do not replace what the field shows.
    val stringText = viewState.textFieldState.collectAsState()

    // Selects the whole text when isSelected, otherwise places the cursor at the end
    var textFieldState by remember {
        // The remember call has no keys, so the initial selection is computed once; changing
        // isSelected after the first composition has no effect.
        mutableStateOf(
            TextFieldValue(
                text = stringText.value,
                selection = if (isSelected) {
                    TextRange(0, stringText.value.length)
                } else {
                    TextRange(stringText.value.length)
                }
            )
        )
    }

    val localSoftwareKeyboardController = LocalSoftwareKeyboardController.current
    val localFocusManager = LocalFocusManager.current

    val typeViewStringValue = textFieldState

    // Keyed on viewState, so a new lambda is built if a different state object is passed. It
    // stores the full value first, keeping the cursor and selection, and then forwards only the
    // text string.
    val onValueChange: (TextFieldValue) -> Unit = remember(viewState) {
        {
            textFieldState = it
            viewState.onTextFieldValueChange(it.text)
        }
    }

    // The focusRequester is chained after the test tag so that one modifier carries both the tag
    // and the focus handle used by the LaunchedEffect below.
    val textFieldModifier = kmpTestTag(
        modifier = Modifier.fillMaxWidth(),
        tag = "passwordEditTextView"
    ).focusRequester(localFocusRequester)

    ModusOutlineTextField(
        modifier = textFieldModifier,
        value = typeViewStringValue,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = remember<KeyboardActionScope.() -> Unit>(
            localSoftwareKeyboardController,
            localFocusManager,
            onImeActionDone
        ) {
            {
                // The null-aware call skips hiding when no keyboard controller is available. Focus
                // is cleared before the callback runs, so the callback sees the field already
                // unfocused.
                localSoftwareKeyboardController?.hide()
                localFocusManager.clearFocus()
                onImeActionDone()
            }
        }),
        maxLines = 1,
        onValueChange = onValueChange
    )

    // A Unit key runs this once each time the composable enters composition. It relies on the
    // focusRequester already being attached through the text field's modifier.
    LaunchedEffect(Unit) {
        localFocusRequester.requestFocus()
    }
}

@Composable
fun LogLevelDialog(
    showDialogState: MutableState<Boolean>,
    initialValue: LogLevel?,
    logLevels: Array<LogLevel>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Holds the intCode rather than the LogLevel itself; a null initialValue leaves every radio
    // button unselected.
    val selectedOption = remember { mutableStateOf(initialValue?.intCode) }
    val properties = GenericDialogProperties(
        title = stringResource(SharedRes.strings.settings_dev_log_level),
        positiveButton = stringResource(SharedRes.strings.settings_dialog_ok),
    )

    // Choosing an option updates the highlight, reports OnLogLevelSelected and closes the dialog,
    // in that order.
    val onOptionClick = remember(showDialogState, onSettingsEvent) {
        { option: LogLevel ->
            selectedOption.value = option.intCode
            onSettingsEvent(SettingsEvent.OnLogLevelSelected(option))
            showDialogState.value = false
        }
    }
    val onDismiss = remember(showDialogState) {
        { showDialogState.value = false }
    }

    GenericDialog(
        initialValue = initialValue,
        dialogProperties = properties,
        onOptionClick = onOptionClick,
        onClose = onDismiss,
        radioButtons = {
            Column {
                logLevels.forEach { logLevel ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The button's own click only moves the local highlight and sends no
                        // event; reporting happens through the onOptionClick passed to
                        // GenericDialog.
                        RadioButton(
                            selected = selectedOption.value == logLevel.intCode,
                            onClick = { selectedOption.value = logLevel.intCode }
                        )
                        // Shows logLevel.name unchanged instead of a string resource.
                        Text(text = logLevel.name)
                    }
                }
            }
        }
    )
}
