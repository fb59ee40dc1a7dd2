/*
 * Provides a private single-line login text field composable that keeps its own copy of the typed
 * text and reports it to the caller only at commit points. Each keystroke updates the local state
 * and goes to onValueChanging. onValueChanged fires when focus is lost with a changed value, when
 * the IME Done action runs, or when the clear button empties the field. A launched effect keyed on
 * textValue copies the caller's value back into the local state whenever that value changes.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * isError and hideWindowsOnScreenKeyboarImmediately are passed straight to ModusOutlineTextField,
 * and testTag goes to kmpTestTag. textValue only seeds and resyncs the local text, and it is
 * compared with that text to decide whether a commit is needed.
 */
@Composable
private fun LoginTextField(
    modifier: Modifier = Modifier,
    textValue: String = "",
    placeholderText: String,
    onValueChanged: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    onValueChanging: (String) -> Unit = { },
    onImeActionDone: () -> Unit,
    isPasswordVisible: Boolean = false,
    isError: Boolean,
    testTag: String,
    hideWindowsOnScreenKeyboarImmediately: Boolean = false
) {

    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // remember keeps the first textValue across recompositions, so without the effect below a new
    // value from the caller would never reach the field.
    val typingText = remember { mutableStateOf(textValue) }

    // Runs again only when textValue changes; any typed text not yet committed is overwritten by
    // the caller's value.
    LaunchedEffect(textValue) {
        typingText.value = textValue
    }

    ModusOutlineTextField(
        value = typingText.value,
        onValueChange = { newValue ->
            onValueChanging(newValue)
            typingText.value = newValue
        },
        modifier = modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .onFocusChanged { state ->
                onFocusChanged(state.isFocused)
                // For example, the caller passes "a", the user types "ab" and then moves focus
                // away, so "ab" is committed once. An unchanged value is not reported again.
                if (!state.isFocused && textValue != typingText.value) {
                    // Commit the typed value when the field loses focus
                    onValueChanged(typingText.value)
                }
            }
            .kmpTestTag(testTag),
        label = {
            Text(
                text = placeholderText,
                color = ModusTheme.colors.onSurfaceContainerLowest,
                style = ModusTheme.typography.body2
            )
        },
        isError = isError,
        maxLines = 1,
        singleLine = true,
        visualTransformation = if (isPasswordVisible) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = when {
                // When isPasswordVisible is true, the text is masked by
                // PasswordVisualTransformation and the keyboard uses the password type. Otherwise
                // the field uses plain text with no transformation.
                isPasswordVisible -> KeyboardType.Password
                else -> KeyboardType.Text
            },
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = {
            focusManager.clearFocus()
            keyboardController?.hide()
            // Losing focus above already commits a differing value; commit here only otherwise.
            if (textValue == typingText.value) onValueChanged(typingText.value)
            onImeActionDone()
        }),
        trailingIcon = {
            if (typingText.value.isNotEmpty()) {
                // Shown only while the local text is non-empty. Clicking it empties the text and
                // commits the empty string at once, without waiting for focus loss.
                IconButton(
                    onClick = {
                        typingText.value = ""
                        onValueChanged(typingText.value)
                    },
                    colors = IconButtonDefaults.iconButtonColors(
                        contentColor = ModusTheme.colors.onSurfaceContainerLowest
                    )
                ) {
                    Icon(
                        imageVector = Icons.Default.Clear,
                        contentDescription = "Clear text"
                    )
                }
            }
        },
        hideWindowsOnScreenKeyboarImmediately = hideWindowsOnScreenKeyboarImmediately
    )
}
