/*
 * Helpers for a login screen's organisation-history dropdown and its username and password fields.
 * Field text and visibility live in MutableState holders, which small getter and setter pairs read
 * and write. Value-change handlers write the new text first and then send
 * UpdateUsernamePasswordEvent with both current values through onLoginEvent. The sign-in path
 * reads both fields and hands them to userSignInOnSignInAction, which sends its events from a
 * coroutine. Handler lambdas are also held in MutableState, and the current* functions return
 * whichever lambda is stored at call time.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Builds one DropdownMenuItem per entry of orgNameHistory, in list order; an empty list gives an
 * empty column. A click passes the shared text, handler and visibility states to
 * organizationItemSelected, and the trailing icon receives onLoginEvent and the name.
 */
@Composable
private fun organizationItemsColumn(
    orgNameHistory: List<String>,
    organisationText: MutableState<String>,
    onValueChanged: MutableState<(organisationName: String) -> Unit>,
    isOrgNameHistoryShown: MutableState<Boolean>,
    onLoginEvent: (LoginEvent) -> Unit
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        orgNameHistory.forEach { orgName ->
            // Click handler remembered per organisation name
            val onOrgNameClick = remember(orgName) {
                { organizationItemSelected(orgName, organisationText, onValueChanged, isOrgNameHistoryShown) }
            }
            DropdownMenuItem(
                text = { organizationItemLabel(orgName) },
                onClick = onOrgNameClick,
                trailingIcon = { organizationItemTrailingIcon(onLoginEvent, orgName) }
            )
        }
    }
}

// Clears focus, hides the keyboard and submits the typed organisation name.
private fun organizationSubmitAction(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    organisationText: MutableState<String>,
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    orgValidationError: StringResource
) {
    // Focus is cleared and the keyboard hidden before the submit handler runs, and the
    // organisation name is read from state only at the moment of the call.
    focusManager.clearFocus()
    keyboardController?.hide()
    onOrganizationSubmitAction(
        scope = scope,
        scrollState = scrollState,
        onLoginEvent = onLoginEvent,
        orgValidationError = orgValidationError,
        orgName = organisationTextValue(organisationText)
    )
}

// Validates the credentials and submits them, or shows the validation error.
private fun userSignInOnSignInAction(
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    credentialsValidationError: StringResource,
    username: String,
    password: String
) {
    // The events are sent inside the launched coroutine, so they go out after this function
    // returns. The username is checked first: ("", "x") takes the first branch and ("a", "") the
    // second, and both branches send the same two events. Only isEmpty is tested, so a value of "
    // " counts as filled in.
    scope.launch {
        // Handle the empty username case
        if (username.isEmpty()) {
            onLoginEvent.invoke(LoginEvent.ShowCredentialsError(true))
            onLoginEvent.invoke(
                LoginEvent.ShowPrompt(
                    valid = true,
                    text(credentialsValidationError),
                    force = true
                )
            )
        }
        // Handle the empty password case
        else if (password.isEmpty()) {
            onLoginEvent.invoke(LoginEvent.ShowCredentialsError(true))
            onLoginEvent.invoke(
                LoginEvent.ShowPrompt(
                    valid = true,
                    text(credentialsValidationError),
                    force = true
                )
            )
        }
        // Handle the valid input case
        else {
            // The error flag is cleared and the credentials are stored before SubmitUser, so
            // submission follows the update.
            onLoginEvent.invoke(LoginEvent.ShowCredentialsError(false))
            onLoginEvent.invoke(LoginEvent.UpdateUsernamePasswordEvent(username, password))
            onLoginEvent.invoke(LoginEvent.SubmitUser)
        }
    }
}

/**
 * Getter; the receiver-style overload of the same name below writes its receiver into the state.
 */
private fun usernameValue(usernameCurrentValue: MutableState<String>) = usernameCurrentValue.value

private fun String.usernameValue(usernameCurrentValue: MutableState<String>) {
    usernameCurrentValue.value = this
}

private fun passwordValue(passwordCurrentValue: MutableState<String>) = passwordCurrentValue.value

/**
 * Setter used by the dispose effect to blank the password.
 */
fun String.passwordValue(passwordCurrentValue: MutableState<String>) {
    passwordCurrentValue.value = this
}

/**
 * Same getter and setter pairing as for the username, for the visibility flag.
 */
private fun isPasswordVisible(isPasswordVisible: MutableState<Boolean>) = isPasswordVisible.value

private fun Boolean.isPasswordVisible(isPasswordVisible: MutableState<Boolean>) {
    isPasswordVisible.value = this
}

// Resets the password field when the effect is disposed
private fun passwordDisposeEffect(
    passwordCurrentValue: MutableState<String>,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult = disposableEffectScope.onDispose {
    "".passwordValue(passwordCurrentValue)
}

private fun onUsernameValueChanged(
    uiState: LoginUIState,
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    usernameCurrentValue: MutableState<String>,
    passwordCurrentValue: MutableState<String>,
    value: String
) {
    // Logs the raw typed username before any state changes.
    info("UserSignInView LoginTextField onValueChanged: Username: $value")
    // Only while a prompt is shown
    if (uiState.snackbarState.showPrompt) {
        // The prompt call runs asynchronously on scope, so the state write and update event below
        // do not wait for it.
        scope.launch { usernameOnValueChangedPrompt(onLoginEvent) }
    }
    // The state is written first so the event reads the new username; typing "ab" after "a" sends
    // ("ab", current password).
    value.usernameValue(usernameCurrentValue)
    onLoginEvent.invoke(
        LoginEvent.UpdateUsernamePasswordEvent(
            usernameValue(
                usernameCurrentValue
            ),
            passwordValue(passwordCurrentValue)
        )
    )
}

/**
 * Returns the lambda held at the time of the call, so swapping the state's value changes which
 * handler runs.
 */
private fun currentUsernameOnValueChanged(usernameOnValueChanged: MutableState<(value: String) -> Unit>) =
    usernameOnValueChanged.value

private fun onUsernameFocusChanged(
    scope: CoroutineScope,
    scrollState: ScrollState,
    uiState: LoginUIState,
    onLoginEvent: (LoginEvent) -> Unit,
    isFocused: Boolean
) {
    // Auto-scroll gets the flag on both focus gain and loss; the prompt is launched only on gain.
    autoScrollInputViews(isFocused, scope, scrollState, uiState.autoScrollMaxValue)
    if (isFocused) {
        scope.launch { usernameOnFocusChangedPrompt(onLoginEvent) }
    }
}

private fun currentUsernameOnFocusChanged(usernameOnFocusChanged: MutableState<(isFocused: Boolean) -> Unit>) =
    usernameOnFocusChanged.value

/**
 * Reads both fields at the moment of the IME action and reuses the same validation and submit path
 * as sign-in.
 */
private fun onUsernameImeSignIn(
    usernameCurrentValue: MutableState<String>,
    passwordCurrentValue: MutableState<String>,
    scope: CoroutineScope,
    onLoginEvent: (LoginEvent) -> Unit,
    credentialsValidationError: StringResource
) = userSignInOnSignInAction(
    scope,
    onLoginEvent,
    credentialsValidationError,
    usernameValue(usernameCurrentValue),
    passwordValue(passwordCurrentValue)
)

private fun currentUsernameOnImeActionDone(usernameOnImeActionDone: MutableState<() -> Unit>) =
    usernameOnImeActionDone.value

private fun onPasswordValueChanged(
    onLoginEvent: (LoginEvent) -> Unit,
    passwordCurrentValue: MutableState<String>,
    usernameCurrentValue: MutableState<String>,
    value: String
) {
    // Same write-then-send order as for the username, but with no prompt check and no logging.
    value.passwordValue(passwordCurrentValue)
    onLoginEvent.invoke(
        LoginEvent.UpdateUsernamePasswordEvent(
            usernameValue(
                usernameCurrentValue
            ), passwordValue(passwordCurrentValue)
        )
    )
}

/**
 * Unwraps the stored password handler in the same way as the username accessors.
 */
private fun currentPasswordOnValueChanged(passwordOnValueChanged: MutableState<(value: String) -> Unit>) =
    passwordOnValueChanged.value
