package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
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
    val focusRequester = remember { FocusRequester() }
    val text: String by viewState.textFieldState.collectAsState()

    // When selected, the whole text is pre-selected; otherwise the cursor is placed at the end
    val textFieldValueState = remember {
        // The remember has no keys, so text and isSelected are read only on first composition.
        // Later emissions of textFieldState do not replace this value; it changes only through
        // onValueChange.
        mutableStateOf(
            TextFieldValue(
                text,
                if (isSelected) TextRange(0, text.length) else TextRange(text.length)
            )
        )
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // The full TextFieldValue is kept locally so cursor and selection survive recomposition, while
    // viewState receives only the plain string.
    val onValueChange = remember(viewState) {
        { it: TextFieldValue ->
            textFieldValueState.value = it
            viewState.onTextChange(it.text)
        }
    }

    // The keyboard is hidden and focus cleared before onImeActionDone runs, so the callback sees
    // the field already unfocused.
    val onDone = remember(keyboardController, focusManager, onImeActionDone) {
        { _: KeyboardActionScope ->
            keyboardController?.hide()
            focusManager.clearFocus()
            onImeActionDone()
        }
    }

    ModusOutlineTextField(
        value = textFieldValueState.value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("passwordEditTextView")
            .focusRequester(focusRequester),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = onDone),
        maxLines = 1
    )

    // The Unit key makes this run once when the field enters composition. Effects run after
    // composition is applied, so the focusRequester modifier is already attached when focus is
    // requested.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}

@Composable
fun LogLevelDialog(
    showDialogState: MutableState<Boolean>,
    initialValue: LogLevel?,
    logLevels: Array<LogLevel>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // A null initialValue leaves every radio button unselected.
    val selectedOption = remember { mutableStateOf(initialValue?.intCode) }
    val genericDialogProperties = GenericDialogProperties(
        title = stringResource(SharedRes.strings.settings_dev_log_level),
        posButtonText = stringResource(SharedRes.strings.settings_dialog_ok)
    )
    // The dialog is closed before the event is sent. The event carries the level looked up again
    // by its intCode, together with that level's name.
    val onLogLevelSelected = remember(showDialogState, onSettingsEvent) {
        { level: LogLevel ->
            showDialogState.value = false
            selectedOption.value = level.intCode
            onSettingsEvent(
                SettingsEvent.LogLevelSet(
                    LogLevel.fromIntCode(level.intCode),
                    LogLevel.fromIntCode(level.intCode).name
                )
            )
        }
    }
    // Dismissing only hides the dialog and sends no SettingsEvent.
    val onDismiss = remember(showDialogState) {
        { showDialogState.value = false }
    }
    GenericDialog(
        level = initialValue,
        properties = genericDialogProperties,
        onLevelSelected = onLogLevelSelected,
        onDismiss = onDismiss
    ) {
        Column {
            // Row and radio clicks only change the local selection and send no event themselves.
            logLevels.forEach { level ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.clickable { selectedOption.value = level.intCode }
                ) {
                    RadioButton(
                        selected = selectedOption.value == level.intCode,
                        onClick = { selectedOption.value = level.intCode }
                    )
                    Text(level.name)
                }
            }
        }
    }
}
