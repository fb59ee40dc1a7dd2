/*
 * Shows a single-line outlined text field for editing one dev setting string, and focuses it when
 * it enters composition. The field keeps its own TextFieldValue, which holds both the text and the
 * selection. Its starting text is read once from the view state's flow. Each edit updates that
 * local value and passes only the text to viewState.onTextChanged. Pressing Done hides the
 * keyboard, clears focus and then calls onImeActionDone.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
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
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewStringState

@Composable
fun DevSettingsEditTextView(
    viewState: TypeViewStringState,
    isSelected: Boolean = false,
    onImeActionDone: () -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    // The keyless remember below reads this value only once, so later emissions from
    // textFieldState do not reset the field while it stays in composition.
    val textValueState = viewState.textFieldState.collectAsState()

    // Selects the whole text when selected, otherwise places the cursor at the end
    var textFieldValue by remember {
        mutableStateOf(
            TextFieldValue(
                textValueState.value,
                selection = if (isSelected) {
                    // For example, with "abc" a selected field gets TextRange(0, 3), so the whole
                    // text is highlighted, while an unselected one gets TextRange(3), putting the
                    // cursor after "c".
                    TextRange(0, textValueState.value.length)
                } else {
                    TextRange(textValueState.value.length)
                },
            ),
        )
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    ModusOutlineTextField(
        value = textFieldValue,
        onValueChange = remember(key1 = viewState) {
            { newValue: TextFieldValue ->
                textFieldValue = newValue
                // The local value is set first so the field redraws with the new selection; the
                // view state receives only the text.
                viewState.onTextChanged(newValue.text)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("passwordEditTextView")
            .focusRequester(focusRequester),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(
            onDone = remember(key1 = keyboardController, key2 = focusManager, onImeActionDone) {
                {
                    // When no keyboard controller is provided, ?. skips the hide step, and focus
                    // is still cleared before the callback runs.
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    onImeActionDone()
                }
            },
        ),
        maxLines = 1,
    )
    // Request focus immediately.
    LaunchedEffect(key1 = Unit) {
        // The Unit key runs this once per entry into composition, not on each recomposition.
        focusRequester.requestFocus()
    }
}
