/*
 * Renders the login screen body: a logo, then either an SSO sign-in view or a username/password
 * form, followed by a bottom spacer sized from the screen height. The form keeps what is typed in
 * local state and reports each change to the caller as a credentials event. When the caller's
 * username or password changes, that value overwrites the local copy. Keyboard Done on either
 * field and the sign-in button all go through one local helper, which either reports a validation
 * error or asks for basic authentication. Focusing either field scrolls the shared scroll state by
 * the screen height.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun UserSignInView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    uiStateValue: LoginUIState
) {
    // The string resource itself is kept, not its resolved text, and is passed unresolved in the
    // Error event.
    val loginValidationError = SharedRes.strings.login_validation_error
    val usernameString = SharedRes.strings.username.text()
    val passwordString = SharedRes.strings.password.text()
    // Whitespace-only input counts as blank, so "  " with any password takes the error branch.
    // Both branches first send the credentials being submitted, then either Error or
    // BasicLoginAuth with a null third argument.
    fun handleLogin(username: String, password: String) {
        if (username.isBlank() || password.isBlank()) {
            // Only this branch is launched on the scope, so its two events are sent after
            // handleLogin returns, in order within the coroutine; the else branch sends both
            // synchronously.
            scope.launch {
                onLoginEvent(LoginEvent.BasicCredentialsEvent(username, password))
                onLoginEvent(LoginEvent.Error(loginValidationError))
            }
        } else {
            onLoginEvent(LoginEvent.BasicCredentialsEvent(username, password))
            onLoginEvent(LoginEvent.BasicLoginAuth(username, password, null))
        }
    }
    Column(
        modifier = Modifier.padding(top = 48.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OneMobileLogoView()
        when {
            // A null or empty ssoModelData falls through to the credential form.
            uiStateValue.ssoModelData.isNullOrEmpty().not() -> {
                ssoSignInView(uiStateValue, onLoginEvent)
            }

            else -> {
                val localSoftwareKeyboardController = LocalSoftwareKeyboardController.current
                val focusManager = LocalFocusManager.current
                // remember seeds these only once, so the two LaunchedEffects below copy any later
                // change in the incoming username or password into them.
                var usernameCurrentValue by remember { mutableStateOf(uiStateValue.username) }
                var passwordCurrentValue by remember { mutableStateOf(uiStateValue.password) }
                // Starts true and survives configuration changes; it feeds isPasswordVisible and
                // chooses the toggle icon.
                var showPassword by rememberSaveable { mutableStateOf(true) }
                LaunchedEffect(uiStateValue.username) {
                    usernameCurrentValue = uiStateValue.username
                }
                LaunchedEffect(uiStateValue.password) {
                    passwordCurrentValue = uiStateValue.password
                }
                // Wrapping the lambda in remembered state keeps one instance across
                // recompositions; it reads the delegated local values, so it sees their latest
                // contents.
                val usernameOnValueChanged: (String) -> Unit by remember {
                    mutableStateOf<(String) -> Unit>({ username ->
                        if (username != usernameCurrentValue)
                            // The local value is set inside the launched coroutine, so a second
                            // change arriving before it runs is compared with the old value.
                            scope.launch {
                                usernameCurrentValue = username
                                onLoginEvent(LoginEvent.BasicCredentialsEvent(username, passwordCurrentValue))
                            }
                    })
                }
                val usernameOnFocusChanged: (Boolean) -> Unit by remember {
                    mutableStateOf<(Boolean) -> Unit>({ isFocused ->
                        if (isFocused)
                            scope.launch {
                                // scrollTo takes whole pixels: a screenMaxHeight value of 731.6
                                // scrolls to 732, and ScrollState clamps it to its own maximum.
                                scrollState.scrollTo(uiStateValue.screenMaxHeight.value.roundToInt())
                            }
                    })
                }
                val usernameOnImeActionDone: () -> Unit by remember {
                    mutableStateOf<() -> Unit>({
                        handleLogin(
                            usernameCurrentValue,
                            passwordCurrentValue
                        )
                    })
                }
                LoginTextField(
                    value = usernameCurrentValue,
                    placeholder = usernameString,
                    onValueChange = usernameOnValueChanged,
                    onFocusChanged = usernameOnFocusChanged,
                    onImeActionDone = usernameOnImeActionDone,
                    isError = uiStateValue.isCredentialsError,
                    testTag = LocalLoginViewTestTag.current.username,
                    enabled = true
                )
                val passwordOnValueChanged: (String) -> Unit by remember {
                    mutableStateOf<(String) -> Unit>({ password ->
                        if (password != passwordCurrentValue) {
                            // Unlike the username path, this runs synchronously and sends the
                            // event before the local password is updated, pairing the new password
                            // with the current username.
                            onLoginEvent(LoginEvent.BasicCredentialsEvent(usernameCurrentValue, password))
                            passwordCurrentValue = password
                        }
                    })
                }
                val passwordOnFocusChanged: (Boolean) -> Unit by remember {
                    mutableStateOf<(Boolean) -> Unit>({ isFocused ->
                        if (isFocused)
                            scope.launch {
                                scrollState.scrollTo(uiStateValue.screenMaxHeight.value.roundToInt())
                            }
                    })
                }
                // Not remembered, so a new lambda is built on every recomposition; it reads the
                // current local values when invoked.
                val passwordOnImeActionDone = {
                    handleLogin(
                        usernameCurrentValue,
                        passwordCurrentValue
                    )
                }
                // The 249dp field plus the 54dp button leave 8dp, which SpaceBetween places
                // between them within the 311dp row.
                Row(
                    modifier = Modifier.width(311.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    LoginTextField(
                        modifier = Modifier.width(249.dp),
                        value = passwordCurrentValue,
                        placeholder = passwordString,
                        onValueChange = passwordOnValueChanged,
                        onFocusChanged = passwordOnFocusChanged,
                        isPasswordVisible = showPassword,
                        onImeActionDone = passwordOnImeActionDone,
                        isError = uiStateValue.isCredentialsError,
                        testTag = LocalLoginViewTestTag.current.password,
                        enabled = true
                    )
                    ModusButton(
                        text = SharedRes.strings.scan.text(),
                        modifier = Modifier.fillMaxHeight().width(54.dp),
                        icon = if (showPassword) SharedRes.images.ic_visibility_off else SharedRes.images.ic_visibility_on,
                        size = ButtonSize.LARGE,
                        buttonStyle = ButtonStyle.OUTLINE_TERTIARY,
                        onClick = { showPassword = !showPassword }
                    )
                }
                LoginViewTextButton(
                    {
                        // Focus is cleared and the keyboard hidden before submitting; the keyboard
                        // controller can be null, hence the safe call.
                        focusManager.clearFocus()
                        localSoftwareKeyboardController?.hide()
                        handleLogin(
                            usernameCurrentValue,
                            passwordCurrentValue
                        )
                    },
                    SharedRes.strings.sign_in.text(),
                    testTag = LocalLoginViewTestTag.current.signInButton
                )
            }
        }
        // The rounded height divided by 2.5 gives a Double; for example, 800 becomes 320.0dp of
        // bottom space below the form or SSO view.
        val bottomPadding = (uiStateValue.screenMaxHeight.value.roundToInt() / 2.5).dp
        Spacer(Modifier.size(bottomPadding))
    }
}
