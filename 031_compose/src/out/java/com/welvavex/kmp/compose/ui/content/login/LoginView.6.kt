/*
 * Builds a login text field and an account selection panel for the login screen. LoginTextField
 * keeps its own typing buffer, seeded from textValue. Each keystroke is passed out through
 * onValueChanging, and the buffer is committed through onValueChanged either when focus is lost or
 * when the IME Done action fires. UserAccountSelectView keeps the chosen account and the dropdown
 * visibility in remembered state. Its Change button toggles the dropdown, and picking the
 * dropdown's item sets the selection and closes the menu.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField

/**
 * Wraps ModusOutlineTextField as a single-line field with a counter that always uses the Done IME
 * action. Edits stay in a local buffer until they are committed, so the caller's textValue lags
 * behind typing until focus is lost or Done is pressed.
 */
@Composable
private fun LoginTextField(
    modifier: Modifier = Modifier,
    textValue: String = "",
    placeholderText: String,
    onValueChanged: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    // Dynamic updates
    onValueChanging: (String) -> Unit = { },
    onImeActionDone: () -> Unit,
    isPasswordVisible: Boolean = false,
    isError: Boolean,
    // Tag
    testTag: String,
    hideWindowsOnScreenKeyboarImmediately: Boolean = false, // Only on password field -> hide on screen keyboard while (de-)selecting input field
    isPasswordField: Boolean = false // Masked unless isPasswordVisible; password manager hint on mobile platforms
) {
    // Remembered so that the same requester stays attached to the field across recompositions.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Changes while typing or through nested updates
    var typingText: MutableState<String> = remember { mutableStateOf(textValue) }
    // Keyed on textValue, so each new value from the caller overwrites the buffer and drops any
    // uncommitted typing. On first composition it just writes back the value the buffer was
    // created with.
    LaunchedEffect(key1 = textValue) {
        typingText.value = textValue // Reset on variable changes
    }
    // Reading the state here makes the field recompose after every change to the buffer.
    val text: String = typingText.value
    // Masking happens only when isPasswordField is true and isPasswordVisible is false. For
    // example, a non-password field with isPasswordVisible=false still gets
    // VisualTransformation.None.
    val visualTransformationMode: VisualTransformation =
        when (isPasswordVisible || !isPasswordField) {
            // PW unmasked, or not a password field
            true -> VisualTransformation.None
            // PW masked
            false -> PasswordVisualTransformation()
        }
    // Rebuilt on every composition, since it is cheap and depends only on isPasswordField. Only
    // password fields ask for the password keyboard type.
    val customizedKeyboardOptions: KeyboardOptions = KeyboardOptions(
        keyboardType = when (isPasswordField) {
            true -> KeyboardType.Password
            else -> KeyboardType.Text
        },
        imeAction = ImeAction.Done
    )
    // The keys make the Done lambda capture the current textValue and callbacks. typingText is
    // read through the state when the action runs, so it is not a key.
    val customizedKeyboardActions: KeyboardActions = remember(
        textValue,
        focusManager,
        keyboardController,
        onValueChanged,
        onImeActionDone
    ) {
        // Focus is cleared before anything is committed. The equality check then splits the work
        // with the focus-loss handler. With textValue "a" and buffer "ab", this action does not
        // call onValueChanged, and the commit is left to focus loss. With an unchanged "a", this
        // action re-sends "a".
        KeyboardActions(
            onDone = {
                focusManager.clearFocus()
                if (Platform.isMobile) {
                    // The soft keyboard is hidden explicitly only when Platform.isMobile is true.
                    // Elsewhere, clearing focus is all this action does to the keyboard.
                    keyboardController?.hide()
                }
                if (textValue == typingText.value) { // Otherwise already committed on focus loss
                    onValueChanged(typingText.value)
                }
                onImeActionDone()
            }
        )
    }
    // The displayed value comes from the buffer, not from textValue, so typing shows up before
    // anything is committed. The modifier chain attaches the focus requester before the focus
    // listener and the test tag.
    ModusOutlineTextField(
        modifier = modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .onFocusChanged(
                remember(textValue, onValueChanged, onFocusChanged) {
                    { focusState ->
                        if (focusState.hasFocus) { /* do nothing */
                        } else {
                            // Really onFocusLost (called on first composition as well)
                            if (textValue != typingText.value) { // Process only on changes
                                // On first composition the buffer equals textValue, so this commit
                                // is skipped while onFocusChanged(false) is still reported.
                                onValueChanged(typingText.value)
                            }
                            // Only loss of focus is reported. Gaining focus never reaches
                            // onFocusChanged.
                            onFocusChanged(false)
                        }
                    }
                }
            )
            .kmpTestTag(testId = testTag), // WARNING!!! OrderItem -> Modifier -> for custom modifier proprties
        value = text,
        onValueChange = remember(onValueChanging) { { s -> 
            typingText.value = s
            // The buffer is updated before the caller is notified, so onValueChanging runs with
            // the new buffer content already set. The lambda is remembered per onValueChanging
            // instance.
            onValueChanging(s)
        } },
        placeholder = {
            ModusText(
                text = placeholderText,
                textStyle = ModusTextStyle.BODY,
                isItalic = true,
                enabled = false
            )
        },
        additionalTextContent = { typingText.value },
        maxLines = 1,
        visualTransformation = visualTransformationMode,
        keyboardOptions = customizedKeyboardOptions,
        keyboardActions = customizedKeyboardActions,
        isError = isError,
        showCounter = true,
        hideWindowsOnScreenKeyboarImmediately = hideWindowsOnScreenKeyboarImmediately
    )
}


/**
 * Shows the current account label, a Change button that opens a one-item account menu, a fixed
 * notice text and an OK button. All state is local and remembered.
 */
@Composable
fun UserAccountSelectView() {
    // Starts as a placeholder label shown in the header text. Only the dropdown item changes it.
    val selectedAccount = remember { mutableStateOf("Select Account") }
    val showAccountListDropdown = remember { mutableStateOf(false) }
    
    // maxWidth from this scope sizes both buttons as fractions of the available width. At 400.dp,
    // Change is 68.dp wide and OK is 100.dp wide.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp, top = 5.dp, bottom = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            ModusBody2Text(text = "Selected Account:")
            ModusHeader1Text(modifier = Modifier.padding(horizontal = 5.dp), text = selectedAccount.value)
            
            ModusOutlineButton(
                modifier = Modifier
                    .width(this@BoxWithConstraints.maxWidth * 0.17f)
                    .height(25.dp),
                onClick = { showAccountListDropdown.value = !showAccountListDropdown.value },
                elevation = null,
                content = {
                    Text(
                        text = "Change",
                        style = MOD_Body2TextStyle.copy(MaterialTheme.colorScheme.link),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            )
            
            // The menu is composed only while the flag is true. Dismissing it clears the flag,
            // which removes the menu again.
            if(showAccountListDropdown.value) {
                DropdownMenu(
                    expanded = showAccountListDropdown.value,
                    onDismissRequest = { showAccountListDropdown.value = false }
                ) {
                    ModusBody2Text(modifier = Modifier.padding(horizontal = 16.dp), text = "Select Account")
                    Spacer(modifier = Modifier.padding(vertical = 5.dp))
                    Divider()
                    // The only item sets the selection to "UNAVAILABLE" and closes the menu in the
                    // same click.
                    DropdownMenuItem(
                        text = {
                            ModusBody2Text(text = "No account selected") },
                        onClick = {
                            selectedAccount.value = "UNAVAILABLE"
                            showAccountListDropdown.value = false
                        }
                    )
                }
            }
        }
        // Placed outside any condition, so this notice shows whatever account is selected.
        ModusCriticalText(text = "You must select an account to login.", style = MOD_Body1TextStyle.copy(fontSize = 12.sp,
            fontWeight = FontWeight.Normal), maxLines = 5, overflow = TextOverflow.Ellipsis  )
        // Arrangement.End pushes the OK button to the right edge, below the notice.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp, top = 20.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Takes a quarter of the constrained width at a fixed height of 25.dp, and its text is
            // cut with an ellipsis if it does not fit.
            ModusSolidButton(
                modifier = Modifier
                    .height(25.dp)
                    .width(this@BoxWithConstraints.maxWidth * 0.25f),
                onClick = { },
                content = {
                    Text(
                        text = "OK",
                        style = MOD_Body2TextStyle.copy(MaterialTheme.colorScheme.onPrimary),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            )
        }
        }
    }
}
