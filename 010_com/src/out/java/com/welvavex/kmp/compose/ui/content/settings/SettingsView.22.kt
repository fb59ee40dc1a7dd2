package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun DirectoryServerUrlDialog(
    showDialogState: MutableState<Boolean>,
    textValue: String,
    onSettingsEvent: (event: SettingsEvent) -> Unit,
) {
    // Seeded with textValue so the edit field starts with the text passed in rather than empty.
    val viewState = TypeViewStringState().apply {
        updateTextFieldState(textValue)
    }

    // The dialog gets the original textValue, while submit uses the input handed to
    // onPositiveButtonClick.
    GenericDialog(
        text = textValue,
        properties = GenericDialogProperties(
            title = stringResource(SharedRes.strings.settings_dev_password),
            positiveLabel = stringResource(SharedRes.strings.settings_dialog_ok),
        ),
        onPositiveButtonClick = { input ->
            directoryServerUrlOnSubmit(
                showDialogState = showDialogState,
                onSettingsEvent = onSettingsEvent,
                viewState = viewState,
                text = input,
            )
        },
        onDismissRequest = { showDialogState.value = false },
        content = {
            directoryServerUrlDialogContent(
                viewState = viewState,
                onSettingsEvent = onSettingsEvent,
            )
        },
    )
}

@Composable
fun EditTextView(
    viewState: TextFieldState,
    onImeActionDone: () -> Unit,
    onValidate: (String) -> String,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // Remembered so the modifier and the LaunchedEffect share the same requester across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    val textValue by viewState.textFieldState.collectAsState()
    val errorValue by viewState.errorState.collectAsState()
    // Built once per composition entry. Selection at textValue.length puts the cursor after the
    // last character, e.g. "abc" gives TextRange(3). Later updates to textFieldState do not reset
    // it; only onValueChange replaces this value.
    val textFieldValueState = remember {
        mutableStateOf(
            TextFieldValue(
                text = textValue,
                selection = TextRange(textValue.length)
            )
        )
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val textFieldValue = textFieldValueState.value

    // Any non-blank error text marks the field as in error.
    ModusOutlineTextField(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("editTextView")
            .focusRequester(focusRequester),
        value = textFieldValue,
        onValueChange = { value: TextFieldValue ->
            editTextViewOnValueChange(
                viewState = viewState,
                onValidate = onValidate,
                textFieldValue = textFieldValueState,
                value = value,
            )
        },
        isError = errorValue.isNotBlank(),
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType, // Set into special keyboard with the passed inputted type
            imeAction = ImeAction.Done // Finished the input
        ),
        keyboardActions = KeyboardActions(onDone = {
            editTextViewOnDone(
                keyboardController = keyboardController,
                focusManager = focusManager,
                onImeActionDone = onImeActionDone,
                scope = this,
            )
        }),
        maxLines = 1,
        supportingText = viewState.errorState.value,
    )

    // Unit as key runs this once when the view enters composition, so focus is not re-requested on
    // every recomposition. It runs after composition, when the focusRequester modifier is already
    // attached.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}
