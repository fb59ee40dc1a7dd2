/*
 * Lays out the login screen as a centred column with a logo, one of two login modes and a bottom
 * spacer scaled to the screen height. Either an SSO-only view is shown, or a username and password
 * form keeps its own editable copies of both values, seeded and re-synced from the UI state.
 * Edits, focus changes, keyboard Done actions and sign-in clicks are routed to handler functions,
 * which receive those copies, the coroutine scope and the event callback. When legacy and SSO
 * login are both supported and exactly one SSO provider is offered, an "or"-style divider and an
 * SSO button follow the form.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

// Sign-in form: the logo, the username and password fields, the password visibility button,
// the sign-in action and, when legacy and SSO login are both supported, a single SSO entry.
@Composable
fun UserSignInView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    uiStateValue: LoginUIState,
) {
    // Kept as the string resource rather than resolved text, unlike the two placeholders, and
    // handed to the Done and sign-in handlers.
    val credentialsValidationError = SharedRes.strings.login_validation_error
    val usernamePlaceholder = text(SharedRes.strings.username)
    val passwordPlaceholder = text(SharedRes.strings.password)

    // Children sit 20 dp apart below a 48 dp top inset and are centred vertically within any space
    // left over.
    Column(
        modifier = Modifier.padding(top = 48.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The logo is drawn in both branches below.
        OneMobileLogoView()

        // The SSO-only view is used only when SSO options exist and combined login is off. Null or
        // empty SSO data, or combined support, falls through to the credential form.
        if (!uiStateValue.ssoModelData.isNullOrEmpty() && !uiStateValue.supportsLegacyAndSSOLogin) {
            ssoSignInView(uiStateValue, onLoginEvent)
        } else {
            // Both are read from composition locals and passed only to the sign-in click handler.
            val keyboardController = LocalSoftwareKeyboardController.current
            val focusManager = LocalFocusManager.current
            // These use remember without keys, so they hold the first state values; later changes
            // arrive through the two effects below.
            val usernameCurrentValue = remember { mutableStateOf(uiStateValue.username) }
            val passwordCurrentValue = remember { mutableStateOf(uiStateValue.password) }
            // Saved across recreation; the password starts out hidden.
            val isPasswordVisible = rememberSaveable { mutableStateOf(false) }
            // Keyed on the incoming username, so a new value from the state replaces whatever is
            // in the local copy; an unchanged value leaves local edits alone.
            LaunchedEffect(uiStateValue.username) {
                usernameCurrentValue.value = uiStateValue.username
            }
            LaunchedEffect(uiStateValue.password) {
                passwordCurrentValue.value = uiStateValue.password
            }
            // Keyed on Unit, so it runs once when the form enters composition. Whatever the helper
            // returns serves as the effect's disposal result.
            DisposableEffect(Unit) { passwordDisposableEffect(passwordCurrentValue, this) }
            // Remembered without keys, so the field always gets the same lambda instance. The
            // states it reads give live values, but uiStateValue, scope and onLoginEvent are the
            // ones captured at first composition.
            val usernameOnValueChanged by
                remember {
                    mutableStateOf(
                        {
                                value: String,
                            ->
                            onUsernameValueChanged(uiStateValue, scope, onLoginEvent, usernameCurrentValue, passwordCurrentValue, value)
                        },
                    )
                }
            val usernameOnFocusChanged by
                remember {
                    mutableStateOf(
                        {
                                focused: Boolean,
                            ->
                            onUsernameFocusChanged(scope, scrollState, uiStateValue, onLoginEvent, focused)
                        },
                    )
                }
            val usernameOnImeActionDone by
                remember {
                    mutableStateOf(
                        {
                            onUsernameImeActionDone(usernameCurrentValue, passwordCurrentValue, scope, onLoginEvent, credentialsValidationError)
                        },
                    )
                }

            // The error flag comes from the state, so both fields show an error together.
            LoginTextField(
                value = usernameCurrentValue.value,
                placeholder = usernamePlaceholder,
                isError = uiStateValue.isCredentialsError,
                onValueChanged = usernameOnValueChanged,
                onFocusChanged = usernameOnFocusChanged,
                onImeActionDone = usernameOnImeActionDone,
                testTag = LocalLoginViewTestTag.current.username,
                singleLine = false,
            )

            // Built the same way as the username handlers: created once, reading the local copies
            // at call time.
            val passwordOnValueChanged by
                remember {
                    mutableStateOf(
                        {
                                value: String,
                            ->
                            onPasswordValueChanged(onLoginEvent, passwordCurrentValue, usernameCurrentValue, value)
                        },
                    )
                }
            val passwordOnFocusChanged by
                remember {
                    mutableStateOf(
                        {
                                focused: Boolean,
                            ->
                            onPasswordFocusChanged(scope, scrollState, uiStateValue, focused)
                        },
                    )
                }
            // Unlike the handlers above, this lambda is rebuilt whenever the scope, the event
            // callback or the resource changes.
            val passwordOnImeActionDone =
                remember(
                    scope,
                    onLoginEvent,
                    credentialsValidationError,
                ) {
                    {
                        onPasswordImeActionDone(usernameCurrentValue, passwordCurrentValue, scope, onLoginEvent, credentialsValidationError)
                    }
                }

            // The 249 dp field and the 54 dp button take 303 of the row's 311 dp, and SpaceBetween
            // leaves the remaining 8 dp as the gap between them.
            Row(
                modifier = Modifier.width(311.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // showPassword follows the saved visibility flag, so toggling it re-renders this
                // field.
                LoginTextField(
                    modifier = Modifier.width(249.dp),
                    value = passwordCurrentValue.value,
                    placeholder = passwordPlaceholder,
                    showPassword = isPasswordVisible.value,
                    isError = uiStateValue.isCredentialsError,
                    singleLine = false,
                    isPassword = true,
                    onValueChanged = passwordOnValueChanged,
                    onFocusChanged = passwordOnFocusChanged,
                    onImeActionDone = passwordOnImeActionDone,
                    testTag = LocalLoginViewTestTag.current.password,
                )
                // The icon shows the action a tap will take: the "off" icon while the password is
                // visible and the "on" icon while it is hidden.
                ModusButton(
                    text = text(SharedRes.strings.scan),
                    modifier = Modifier.fillMaxHeight().width(54.dp),
                    image = if (isPasswordVisible.value) SharedRes.images.ic_visibility_off else SharedRes.images.ic_visibility_on,
                    size = ButtonSize.LARGE,
                    style = ButtonStyle.OUTLINE_TERTIARY,
                    onClick =
                        remember(isPasswordVisible) {
                            { isPasswordVisible.value = !isPasswordVisible.value }
                        },
                )
            }
            // The click lambda is rebuilt when any of its keys change, and it reads the current
            // local copies each time it runs.
            LoginViewTextButton(
                text = text(SharedRes.strings.sign_in),
                testTag = LocalLoginViewTestTag.current.signInButton,
                onClick =
                    remember(focusManager, keyboardController, scope, onLoginEvent, credentialsValidationError) {
                        {
                            onSignInClick(focusManager, keyboardController, usernameCurrentValue, passwordCurrentValue, scope, onLoginEvent, credentialsValidationError)
                        }
                    },
            )

            // The size check needs exactly one option, so with two or more providers neither the
            // divider nor the SSO button appears. The emptiness check also lets size be read
            // without a null check.
            if (uiStateValue.supportsLegacyAndSSOLogin && !uiStateValue.ssoModelData.isNullOrEmpty() && uiStateValue.ssoModelData.size == 1) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The two dividers carry equal weight, so they split the width left beside the
                    // text evenly.
                    HorizontalDivider(Modifier.weight(1f))

                    Text(
                        modifier = Modifier.padding(horizontal = 8.dp),
                        text = text(SharedRes.strings.login_sso_button_divider),
                        color = ModusTheme.colors.onSurfaceVariant,
                        style = ModusTheme.typography.body1,
                    )

                    HorizontalDivider(Modifier.weight(1f))
                }

                // first() cannot throw here because the condition above guarantees a single
                // element.
                uiStateValue.ssoModelData.first().let { ssoOption ->
                    LoginViewTextButton(
                        text = text(SharedRes.strings.sign_in_using_sso),
                        testTag = LocalLoginViewTestTag.current.ssoSignInButton + ssoOption.idpID,
                        onClick = remember(onLoginEvent, ssoOption) { { onLoginEvent(LoginEvent.SubmitUserSSO(ssoOption.idpID)) } },
                    )
                }
            }
        }

        // The rounded height is divided by 2.5 as a Double and used for both width and height. For
        // example, 800 gives 320 dp and 801 gives 320.4 dp.
        Spacer(Modifier.size((uiStateValue.screenMaxHeight.value.roundToInt() / 2.5).dp))
    }
}
