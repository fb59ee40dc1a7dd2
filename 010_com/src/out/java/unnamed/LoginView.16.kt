/*
 * Private helpers for a Compose login screen. Sign-in and scroll helpers read the current
 * MutableState values and forward them to onSignInAction and autoScrollInputViews. The text field
 * helpers keep a local typing buffer (typingText) apart from the committed textValue. Every
 * keystroke goes to the buffer and is reported through onValueChanging. The value is committed
 * through onValueChanged on IME done, on clear, or on losing focus when it changed. The account
 * helper closes the dropdown and records the chosen account.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.CoroutineScope

/**
 * Reads autoScrollMaxValue from the UI state on every focus change, so the scroll limit follows
 * the latest state passed in.
 */
private fun autoScrollOnFocusChange(scope : CoroutineScope, scrollState: ScrollState, uiStateValue: LoginUIState, isFocused:Boolean){
    autoScrollInputViews(isFocused, scope, scrollState, uiStateValue.autoScrollMaxValue)
}

/**
 * Returns the handler stored at call time, so a handler assigned to delegate later is not seen by
 * the lambda already returned.
 */
private fun currentPasswordOnFocusChanged(delegate: MutableState<(Boolean) -> Unit>): (Boolean) -> Unit {
    val currentPasswordOnFocusChanged = delegate.value
    return currentPasswordOnFocusChanged
}

/**
 * Username and password are read when the click happens, not when the view was composed.
 */
private fun onSignInClicked(usernameState: MutableState<String>, passwordState: MutableState<String>, scope : CoroutineScope,onLoginEvent: (LoginEvent) -> Unit,credentialsValidationError:StringResource?){
    onSignInAction(scope, onLoginEvent, credentialsValidationError, usernameState.value, passwordState.value)
}

/**
 * Clears focus and hides the keyboard before signing in; if no keyboard controller is available,
 * the hiding step is skipped.
 */
private fun onKeyboardSignIn(focusManager: FocusManager, keyboardController: SoftwareKeyboardController?, usernameState: MutableState<String>, passwordState: MutableState<String>, scope : CoroutineScope,onLoginEvent: (LoginEvent) -> Unit,credentialsValidationError:StringResource?){
    focusManager.clearFocus()
    keyboardController?.hide()
    onSignInAction(scope, onLoginEvent, credentialsValidationError, usernameState.value, passwordState.value)
}

@Composable
private fun RecallUserSignInView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    uiStateValue: LoginUIState) = UserSignInView(scope, scrollState, onLoginEvent, uiStateValue)

@Composable
private fun RecallShowPrompt(snackbarState: SnackbarState, scaffoldState: ScaffoldState, scope: CoroutineScope) = ShowPrompt(snackbarState, scaffoldState, scope)

@Composable
private fun RecallLoginViewTextButton(onClick:()->Unit, buttonText:String, testTag:String, modifier: Modifier) =
    LoginViewTextButton(onClick, buttonText, testTag, modifier)

/**
 * No-op text callback for places that need a (String) -> Unit but ignore the value.
 */
private fun ignoreText(@Suppress("UNUSED_PARAMETER") text: String) {}

/**
 * Commits the buffer as typed, without the trimming done on focus loss, and only then runs
 * onImeActionDone.
 */
private fun KeyboardActionScope.onImeDone(focusManager: FocusManager, keyboardController: SoftwareKeyboardController?, onValueChanged:(String) -> Unit, typingText: MutableState<String>, onImeActionDone:()->Unit){
    focusManager.clearFocus()
    keyboardController?.hide()
    onValueChanged(typingText.value)
    onImeActionDone.invoke()
}

private fun handleFocusChange(textValue: String, typingText: MutableState<String>, onValueChanged:(String) -> Unit, onFocusChanged:(Boolean) -> Unit, focusState: FocusState){
    // Commits only when focus is lost and the buffer differs from textValue. For example, a buffer
    // of " bob " against a textValue of "bob" commits "bob". An unchanged buffer commits nothing.
    // Whether or not it commits, onFocusChanged is still reported.
    if(!focusState.isFocused && textValue != typingText.value) {
        // Trims control characters and spaces (code points up to ' ')
        onValueChanged(typingText.value.trim { it <= ' ' })
    }
    onFocusChanged(focusState.isFocused)
}

/**
 * Each keystroke updates the buffer and reports it through onValueChanging without committing it.
 */
private fun updateTypingText(typingText: MutableState<String>, onValueChanging:(String) -> Unit, newValue: String){
    typingText.value = newValue
    onValueChanging.invoke(typingText.value)
}

@Composable
private fun LoginTextFieldPlaceholder(placeholderText: String){
    Text(
        text = placeholderText,
        color = ModusTheme.colors.onSurfaceContainerLowest,
        style = ModusTheme.typography.body2
    )
}

@Composable
private fun ClearTextButton(typingText: MutableState<String>, onValueChanged:(String) -> Unit){
    // The button is shown only while there is text. Clicking it empties the buffer and commits ""
    // at once through onValueChanged.
    if (typingText.value.isNotEmpty()) {
        IconButton(
            onClick = {
                typingText.value = ""
                onValueChanged(typingText.value)
            },
            colors = IconButtonDefaults.iconButtonColors(contentColor = ModusTheme.colors.onSurfaceContainerLowest),
            content = clearIconContent,
        )
    }
}

@Composable
private fun RecallLoginTextField(modifier: Modifier, textValue:String,
                                 placeholderText:String,
                                 onValueChanged:(String) -> Unit,
                                 onFocusChanged:(Boolean) -> Unit,
                                 onValueChanging:(String) -> Unit,
                                 onImeActionDone:() -> Unit,
                                 isPasswordVisible: Boolean,
                                 isError: Boolean,
                                 testTag:String,
                                 hideWindowsOnScreenKeyboarImmediately: Boolean) {
    LoginTextField(modifier, textValue, placeholderText, onValueChanged, onFocusChanged, onValueChanging, onImeActionDone, isPasswordVisible, isError, testTag, hideWindowsOnScreenKeyboarImmediately)
}

private fun onAccountSelected(showAccountListDropdown: MutableState<Boolean>, selectedAccount: MutableState<String>, account:String) {
    // The dropdown is closed before the selection is stored, so choosing an account always
    // dismisses the list.
    showAccountListDropdown.value = false
    selectedAccount.value = account
}
