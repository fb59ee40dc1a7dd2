/*
 * Compose UI for a settings dialog that edits one text value, and for a single-line outlined text
 * field used for such input. DirectoryServerUrlDialog keeps a remembered TypeViewStringState
 * seeded from textValue. It shares that state between GenericDialog's body and its value-change
 * handler, and hides the dialog by clearing showDialogState on dismiss. EditTextView mirrors a
 * view state's text and error flows into an outlined field and hands each edit, with onValidate,
 * to a helper. On the keyboard Done action it passes the keyboard controller, focus manager and
 * onImeActionDone to another helper, and it requests focus once when first shown.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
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
    textValue : String,
    onSettingsEvent : (SettingsEvent) -> Unit
){
    // Seeds the field with textValue once, when the dialog state is first created.
    val viewState = remember { TypeViewStringState().apply { updateTextFieldState(textValue) } }
    // The title and positive button text both come from shared string resources.
    val properties = GenericDialogProperties(
        title = stringResource(SharedRes.strings.settings_dev_password),
        positiveBtnText = stringResource(SharedRes.strings.settings_dialog_ok),
    )

    GenericDialog(
        properties = properties,
        onValueChange = remember(showDialogState,onSettingsEvent,viewState) {
            {
                directoryServerUrlDialogLambda1_0(
                    showDialogState,
                    onSettingsEvent,
                    viewState,
                    it
                )
            }
        },
        onDismiss = remember(showDialogState) { { showDialogState.value = false } },
        inputText = textValue
    ) {
        // The body receives the same viewState as the value-change handler, so both work on one
        // shared state.
        directoryServerUrlDialogLambda3(
            viewState,
            onSettingsEvent
        )
    }
}

@Composable
fun EditTextView(
    viewState: TextFieldState,
    onImeActionDone: () -> Unit,
    onValidate : (String) -> String,
    keyboardType : KeyboardType = KeyboardType.Text
) {
    val requester = remember {
        FocusRequester()
    }
    val textStateValue = viewState.textFieldState.collectAsState()
    val errorStateValue = viewState.errorState.collectAsState().value
    // Seeded once, with the cursor placed after the last character: for "abc" the selection is
    // TextRange(3). Because remember has no key, later flow emissions do not reset this holder.
    val textFieldValue = remember { mutableStateOf(TextFieldValue(text = textStateValue.value, TextRange(textStateValue.value.length))) }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager : FocusManager = LocalFocusManager.current
    val value = editTextViewLambda2(textFieldValue)
    val modifier = Modifier.fillMaxWidth().kmpTestTag("editTextView").focusRequester(requester)
    val keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done)
    // Any non-blank error text marks the field as errored, and a whitespace-only message counts as
    // no error.
    val isError = errorStateValue.isNotBlank()
    // The lambda has KeyboardActionScope as its receiver, and that scope is forwarded as `this`.
    val onDone: KeyboardActionScope.() -> Unit = remember(keyboardController, focusManager, onImeActionDone) {
        { editTextViewLambda4_0(
            keyboardController,
            focusManager,
            onImeActionDone,
            this
        ) }
    }
    val keyboardActions = KeyboardActions(onDone = onDone)
    val errorMessage = viewState.errorState.value
    // The remembered holder itself is passed, not its current value.
    val onValueChange =  remember(viewState, onValidate) {
        { textFieldValueState: TextFieldValue ->
            editTextViewLambda5_0(viewState, onValidate, textFieldValue, textFieldValueState)
        }
    }
    ModusOutlineTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        isError = isError,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        maxLines = 1,
        errorMessage = errorMessage,
    )
    // Focus the field once when it first appears
    LaunchedEffect(Unit) {
        // Runs after the first composition, by which point the modifier above has attached the
        // requester.
        requester.requestFocus()
    }
}
