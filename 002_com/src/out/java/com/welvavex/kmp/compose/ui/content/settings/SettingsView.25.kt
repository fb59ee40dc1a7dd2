/*
 * Renders an editable settings field bound to a TextFieldState holder. The composable reads the
 * holder's text and error flows, keeps a local TextFieldValue for the cursor, and on each edit
 * runs onValidate before writing the text and error back. The Done key hides the keyboard, clears
 * focus, then calls onImeActionDone.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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

// Single-line text field that keeps its own text state, validates each edit
// and requests focus when it first enters the composition.
@Composable
fun EditTextView(
    viewState: TextFieldState,
    onImeActionDone: () -> Unit,
    onValidate: (String) -> String?,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    val requester = remember { FocusRequester() }
    val text by viewState.textFieldState.collectAsState()
    val errorState by viewState.errorState.collectAsState()
    // Seeded once, with the cursor at the end ("abc" gives selection 3). The remember has no key,
    // so later changes to the holder's text are not copied into it.
    val textFieldValueState = remember {
        mutableStateOf(TextFieldValue(text = text, selection = TextRange(text.length)))
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    ModusOutlineTextField(
        value = textFieldValueState.value,
        onValueChange = remember(viewState, onValidate) {
            {
                // Validation sees the new text before anything is stored. A null result means
                // valid and is stored as "", which makes isError false.
                val error = onValidate(it.text)
                // The full TextFieldValue is kept locally so selection survives edits, while the
                // holder stores only the String.
                textFieldValueState.value = it
                viewState.textFieldState.value = it.text
                viewState.errorState.value = error ?: ""
            }
        },
        modifier = Modifier.fillMaxWidth()
            .kmpTestTag("editTextView")
            .focusRequester(requester),
        isError = errorState.isNotBlank(),
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(
            onDone = remember(keyboardController, focusManager, onImeActionDone) {
                {
                    // The keyboard is hidden and focus cleared before the caller's action runs.
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    onImeActionDone()
                }
            },
        ),
        maxLines = 1,
        errorMessage = viewState.errorState.value,
    )

    // Keyed on Unit, so focus is requested when the field enters the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        requester.requestFocus()
    }
}
