/*
 * Provides the login screen's input wiring: getters and setters over MutableState holders,
 * handlers for username and password edits, focus changes and sign-in triggers, and composable
 * wrappers that forward to the screen's composables. A field's in-progress text is kept in a
 * typing buffer and passed to its onValueChanged callback when focus leaves or Done is pressed.
 * The username and password handlers store the new value and then dispatch an
 * UpdateUsernamePasswordEvent carrying both current values. The sign-in paths read both states at
 * the moment of the call and pass them to userSignInViewOnSignInAction.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.util.info
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors, input callbacks and recomposition wrappers used by the login view composables.

private fun userSignInViewGetPasswordVisible(isPasswordVisible: MutableState<Boolean>): Boolean {
    // Reading a MutableState's value during composition registers a read, so a change to the flag
    // recomposes whoever called this getter.
    return isPasswordVisible.value
}

private fun userSignInViewSetPasswordVisible(isPasswordVisible: MutableState<Boolean>, value: Boolean) {
    isPasswordVisible.value = value
}

private fun onUsernameValueChanged(
    uiState: LoginUIState,
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    usernameCurrentValue: MutableState<String>,
    passwordCurrentValue: MutableState<String>,
    username: String
) {
    info("UserSignInView LoginTextField onValueChanged: Username: " + username)
    // The prompt coroutine is only launched; the username is stored and the event sent without
    // waiting for it.
    if(uiState.showPrompt) {
        scope.launch {
            usernameOnValueChangedPrompt(onLoginEvent)
        }
    }
    // The state is written before the event is built, so the event reads the new username rather
    // than the previous one; swapping these lines would send stale text.
    userSignInViewSetUsername(usernameCurrentValue, username)
    onLoginEvent(LoginEvent.UpdateUsernamePasswordEvent(userSignInViewGetUsername(usernameCurrentValue), userSignInViewGetPassword(passwordCurrentValue)))
}

private fun userSignInViewGetUsernameOnValueChanged(usernameOnValueChanged: MutableState<(String) -> Unit>): (String) -> Unit {
    // Returns whichever handler the state currently holds, so replacing the stored lambda changes
    // what later value changes call.
    return usernameOnValueChanged.value
}

private fun onUsernameFocusChanged(scope: CoroutineScope, scrollState: ScrollState, uiState: LoginUIState, onLoginEvent: (LoginEvent) -> Unit, isFocused: Boolean) {
    // Scrolling runs on both focus gain and loss, with isFocused passed through; the prompt below
    // runs only when focus is gained.
    autoScrollInputViews(isFocused, scope, scrollState, uiState.autoScrollMaxValue)
    if (isFocused) {
        scope.launch {
            usernameOnFocusChangedPrompt(onLoginEvent)
        }
    }
}

private fun userSignInViewGetUsernameOnFocusChanged(usernameOnFocusChanged: MutableState<(Boolean) -> Unit>): (Boolean) -> Unit {
    return usernameOnFocusChanged.value
}

private fun onSignInActionFromUsername(
    usernameCurrentValue: MutableState<String>,
    passwordCurrentValue: MutableState<String>,
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    credentials: StringResource
) {
    // Both values are read when the action fires, so the sign-in uses whatever the states hold at
    // that moment, not values captured earlier.
    userSignInViewOnSignInAction(scope, onLoginEvent, credentials, userSignInViewGetUsername(usernameCurrentValue), userSignInViewGetPassword(passwordCurrentValue))
}

private fun userSignInViewGetUsernameOnImeActionDone(usernameOnImeActionDone: MutableState<() -> Unit>): () -> Unit {
    return usernameOnImeActionDone.value
}

private fun onPasswordValueChanged(
    onLoginEvent: (LoginEvent) -> Unit,
    passwordCurrentValue: MutableState<String>,
    usernameCurrentValue: MutableState<String>,
    password: String
) {
    // Same store-then-dispatch order as the username path, but without logging or a prompt.
    userSignInViewSetPassword(passwordCurrentValue, password)
    onLoginEvent(LoginEvent.UpdateUsernamePasswordEvent(userSignInViewGetUsername(usernameCurrentValue), userSignInViewGetPassword(passwordCurrentValue)))
}

private fun userSignInViewGetPasswordOnValueChanged(passwordOnValueChanged: MutableState<(String) -> Unit>): (String) -> Unit {
    return passwordOnValueChanged.value
}

private fun onPasswordFocusChanged(scope: CoroutineScope, scrollState: ScrollState, uiState: LoginUIState, isFocused: Boolean) {
    // Unlike the username handler, password focus only drives the auto-scroll and launches no
    // prompt.
    autoScrollInputViews(isFocused, scope, scrollState, uiState.autoScrollMaxValue)
}

private fun userSignInViewGetPasswordOnFocusChanged(passwordOnFocusChanged: MutableState<(Boolean) -> Unit>): (Boolean) -> Unit {
    return passwordOnFocusChanged.value
}

private fun onSignInActionFromPassword(
    usernameCurrentValue: MutableState<String>,
    passwordCurrentValue: MutableState<String>,
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    credentials: StringResource
) {
    // Identical to the username variant; both exist so each field's IME action has its own entry
    // point.
    userSignInViewOnSignInAction(scope, onLoginEvent, credentials, userSignInViewGetUsername(usernameCurrentValue), userSignInViewGetPassword(passwordCurrentValue))
}

// Clears focus and hides the keyboard before starting the sign-in.
@OptIn(ExperimentalComposeUiApi::class)
private fun onSignInButtonClick(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    usernameCurrentValue: MutableState<String>,
    passwordCurrentValue: MutableState<String>,
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    credentials: StringResource
) {
    focusManager.clearFocus()
    // The safe call skips hiding when no keyboard controller is available, while the focus clear
    // and sign-in still run.
    keyboardController?.hide()
    userSignInViewOnSignInAction(scope, onLoginEvent, credentials, userSignInViewGetUsername(usernameCurrentValue), userSignInViewGetPassword(passwordCurrentValue))
}

/**
 * These wrappers forward their arguments unchanged, so each one's parameter order must match the
 * composable it calls.
 */
@Composable
private fun userSignInViewRecompose(scope: CoroutineScope, scrollState: ScrollState, onLoginEvent: (LoginEvent) -> Unit, uiState: LoginUIState) {
    UserSignInView(scope, scrollState, onLoginEvent, uiState)
}

@Composable
private fun dismissErrorPromptRecompose(scaffoldState: ScaffoldState, scope: CoroutineScope) {
    dismissErrorPrompt(scaffoldState, scope)
}

@Composable
private fun loginViewTextButtonRecompose(onClick: () -> Unit , buttonText: String, testTag: String, modifier: Modifier) {
    LoginViewTextButton(onClick, buttonText, testTag, modifier)
}

// Default handler for in-progress text changes; does nothing.
private fun onTextValueChangingDefault(newValue: String) {
}

@OptIn(ExperimentalComposeUiApi::class)
private fun KeyboardActionScope.onKeyboardDone(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    onValueChanged: (String) -> Unit,
    typingText: MutableState<String>,
    onImeActionDone: () -> Unit
) {
    focusManager.clearFocus()
    keyboardController?.hide()
    // Done commits the typing buffer as typed, without the trimming that the focus-loss path
    // applies.
    onValueChanged(typingText.value)
    // onImeActionDone runs after the value is committed, so a sign-in it starts sees the latest
    // text.
    onImeActionDone()
}

private fun onLoginTextFocusChanged(
    textValue: String,
    typingText: MutableState<String>,
    onValueChanged: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    focusState: FocusState
) {
    // The untrimmed buffer is compared with the committed value and the trimmed buffer is sent.
    // For example, with textValue "bob" and buffer "bob ", they differ and "bob" is sent. With
    // buffer "bob" nothing is sent. The trim drops every leading and trailing char at or below the
    // space character.
    if (!focusState.isFocused && textValue != typingText.value) {
        onValueChanged(typingText.value.trim { it <= ' ' })
    }
    // Focus is reported on every change, whether or not a value was committed above.
    onFocusChanged(focusState.isFocused)
}

private fun onTextValueChanging(typingText: MutableState<String>, onValueChanging: (String) -> Unit, newValue: String) {
    // The buffer is updated before the callback so a later focus loss or Done commits this newest
    // text.
    typingText.value = newValue
    onValueChanging(newValue)
}

@Composable
private fun loginTextFieldRecompose(modifier: Modifier ,
                                    textValue: String,
                                    placeholderText: String,
                                    onValueChanged: (String) -> Unit,
                                    onFocusChanged: (Boolean) -> Unit,
                                    onValueChanging: (String) -> Unit,
                                    onImeActionDone: () -> Unit,
                                    isPasswordVisible: Boolean,
                                    isError: Boolean,
                                    testTag: String,
                                    hideWindowsOnScreenKeyboarImmediately: Boolean) {
    // Eleven arguments are passed by position, so reordering parameters of either function would
    // silently swap same-typed values such as the two String arguments or the two Boolean flags.
    LoginTextField(
        modifier, textValue, placeholderText, onValueChanged, onFocusChanged, onValueChanging, onImeActionDone, isPasswordVisible, isError, testTag, hideWindowsOnScreenKeyboarImmediately)
}

@Composable
private fun userAccountSelectViewRecompose() {
    UserAccountSelectView()
}

@Composable
private fun ssoSignInViewRecompose(uiState: LoginUIState, onLoginEvent: (LoginEvent) -> Unit) {
    ssoSignInView(uiState, onLoginEvent)
}

@Composable
private fun settingsButtonRecompose(boxScope: BoxScope, onNavigate: (String) -> Unit) {
    boxScope.SettingsButton(onNavigate)
}

@Composable
private fun changeOrganizationButtonRecompose(boxScope: BoxScope, orgName: String, onLoginEvent: (LoginEvent) -> Unit) {
    boxScope.ChangeOrganizationButton(orgName, onLoginEvent)
}

@Composable
private fun logoutButtonRecompose(boxScope: BoxScope, onLoginEvent: (LoginEvent) -> Unit) {
    boxScope.LogoutButton(onLoginEvent)
}

@Composable
private fun oneMobileLogoViewRecompose(columnScope: ColumnScope) {
    columnScope.OneMobileLogoView()
}

@Composable
private fun promptRecompose(boxScope: BoxScope, scaffoldState: ScaffoldState, onLoginEvent: (LoginEvent) -> Unit, uiState: LoginUIState) {
    boxScope.Prompt(
        scaffoldState,
        onLoginEvent,
        uiState
    )
}

private fun animateAlignmentHorizontal(horizontal: State<Float>): Float {
    // Returns the animation's current frame value; read in composition, it recomposes the caller
    // on each animated change.
    return horizontal.value
}

private fun animateAlignmentVertical(vertical: State<Float>): Float {
    return vertical.value
}
