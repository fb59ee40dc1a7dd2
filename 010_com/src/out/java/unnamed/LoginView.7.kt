package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField

/**
 * Keeps its own copy of the text. onValueChanging fires on every keystroke, but onValueChanged
 * commits only on focus loss, Done or the clear icon.
 */
@Composable
private fun LoginTextField(
    modifier: Modifier = Modifier,
    textValue: String = "",
    placeholderText: String,
    onValueChanged: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    onValueChanging: (String) -> Unit = {},
    onImeActionDone: () -> Unit,
    isPasswordVisible: Boolean = false,
    isError: Boolean,
    testTag: String,
    hideWindowsOnScreenKeyboarImmediately: Boolean = false,
){
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Seeded once from textValue; remember has no key, so later textValue changes arrive only
    // through the effect below.
    val typingText = remember { mutableStateOf(textValue) }

    // A new textValue from the caller replaces whatever the user has typed but not committed.
    LaunchedEffect(textValue){
        typingText.value = textValue
    }

    ModusOutlineTextField(
        value = typingText.value,
        onValueChange = { newValue ->
            typingText.value = newValue
            onValueChanging(newValue)
        },
        modifier = modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .onFocusChanged{
                    // On blur, an empty textValue commits any non-blank text. Otherwise the text
                    // commits only if it differs. Blank text never commits on blur.
                    if(textValue.isEmpty()){
                        if(!it.isFocused && typingText.value.isNotBlank()) onValueChanged(typingText.value)
                    }else{
                        if(!it.isFocused && typingText.value != textValue && typingText.value.isNotBlank()) onValueChanged(typingText.value)
                    }

                    // Runs after any commit, so the caller gets the new value before the focus
                    // change.
                    onFocusChanged(it.isFocused)
            }
            .kmpTestTag(testTag),
        singleLine = true,
        maxLines = 1,
        error = isError,
        placeholder = { Text(placeholderText) },
        trailingIcon = {
            // Clear button shown while there is text
            if (typingText.value.isNotEmpty()) {
                Icon(
                    imageVector = Icons.Filled.Clear,
                    contentDescription = "Clear",
                    modifier = Modifier.clickable {
                        // The only path that commits an empty value, since the other paths skip
                        // blank text.
                        typingText.value = ""
                        onValueChanged("")
                    }
                )
            }
        },
        visualTransformation = if (isPasswordVisible) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isPasswordVisible) KeyboardType.Password else KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                if(typingText.value.isNotBlank()) onValueChanged(typingText.value)
                onImeActionDone()
                keyboardController?.hide()
                focusManager.clearFocus()
            },
        ),
        hideWindowsOnScreenKeyboarImmediately = hideWindowsOnScreenKeyboarImmediately
    )
}

@Composable
fun UserAccountSelectView() {
    // Shown until another value is set; no shown code sets one.
    val selectedAccount = remember{ mutableStateOf("Select Account") }
    val showAccountListDropdown = remember { mutableStateOf(false) }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()){
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier
            .background(color = JmapTheme.colorScheme.surfaceAlt, shape = RoundedCornerShape(14.dp))
            .then(
                if (maxHeight > 500.dp) Modifier.fillMaxHeight(0.5f)
                else Modifier.fillMaxHeight(0.8f)
            )
            .clickable { showAccountListDropdown.value = !showAccountListDropdown.value }
            .fillMaxWidth()){
            Text(
                text = selectedAccount.value,
                fontWeight = FontWeight.Medium,
                style = JmapTheme.typography.bodyRegular,
                color = JmapTheme.colorScheme.onSurfaceAlt,
                modifier = Modifier.weight(1f).padding(start = 16.dp, end = 16.dp)
            )
            // The icon's own clickable takes the tap, so the row's clickable does not also run.
            // Each tap toggles the dropdown once.
            Icon(
                imageVector = if(showAccountListDropdown.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = "Account List Dropdown",
                modifier = Modifier.size(24.dp).clickable { showAccountListDropdown.value = !showAccountListDropdown.value }.padding(end=8.dp)
            )
        }


    }
}
