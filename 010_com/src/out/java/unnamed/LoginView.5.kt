/*
 * Renders the login form under a logo. When the UI state carries SSO model data it hands off to
 * ssoSignInView; otherwise it shows a username field, a password field with a visibility toggle
 * and a sign-in button. Field text lives in local remembered state that is seeded from, and
 * resynced to, the incoming LoginUIState, while every user action goes upward as a LoginEvent
 * through onLoginEvent. Focus handlers also toggle the logo animation through AnimatedViewBo and
 * scroll the supplied scrollState to its end. A bottom spacer sized from the screen height closes
 * the column.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LocalLoginViewTestTag
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Holds no view model, so every outcome leaves through onLoginEvent, and validation results only
 * appear once the caller passes a new LoginUIState back in.
 */
@Composable
fun UserSignInView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: ((LoginEvent) -> Unit),
    uiStateValue: LoginUIState
) {
    // The validation message stays an unresolved resource because it travels inside LoginError
    // events, while the two placeholders are resolved to text here.
    val credentialsValidationError = SharedRes.strings.login_validation_error
    val usernamePlaceholderText = SharedRes.strings.username.text()
    val passwordPlaceholderText = SharedRes.strings.password.text()

    Column(
        modifier = Modifier.padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(
            space = 20.dp,
            alignment = Alignment.CenterVertically
        )
    ) {
        OneMobileLogoView()

        // Null and empty SSO data both fall through to the credential form; any non-empty SSO data
        // replaces the whole form, so none of the state below exists in that branch.
        if (!uiStateValue.ssoModelData.isNullOrEmpty()) {
            ssoSignInView(uiStateValue = uiStateValue, onLoginEvent)
        } else {
            val keyboardController = LocalSoftwareKeyboardController.current
            val focusManager = LocalFocusManager.current

            // Local copies let typing update the fields at once without a round trip through the
            // caller; remember has no keys, so the initial value is read only on first
            // composition.
            val username = remember {
                mutableStateOf(uiStateValue.username)
            }
            val password = remember {
                mutableStateOf(uiStateValue.password)
            }
            // Saveable so the toggle survives configuration changes; it starts true and is passed
            // to the password field as isPassword.
            val isPasswordVisible = rememberSaveable {
                mutableStateOf(true)
            }

            // Keyed on the incoming values, so a change pushed from outside overwrites the local
            // copy, while unchanged state leaves typed text alone.
            LaunchedEffect(key1 = uiStateValue.username) {
                username.value = uiStateValue.username
            }
            LaunchedEffect(key1 = uiStateValue.password) {
                password.value = uiStateValue.password
            }

            // Keyed on Unit, so it runs once when the form enters composition and once when it
            // leaves, blanking the local password at both ends.
            DisposableEffect(Unit) {
                password.value = ""
                onDispose {
                    password.value = ""
                }
            }

            // The value-change lambdas below are remembered once, so they read the newest state
            // through this delegate rather than the uiStateValue they first closed over.
            val latestUiState by rememberUpdatedState(uiStateValue)
            // Typing in the username clears a shown credentials error by sending
            // CredentialsInvalid(false) on the first change; nothing is sent while no error is
            // shown.
            val onValueChanged by remember {
                mutableStateOf<(String) -> Unit>({ value: String ->
                    run {
                        with(latestUiState) {
                            if (!ssoModelData.isNullOrEmpty()) return@run
                            username.value = value
                            if (isCredentialsError) {
                                scope.launch {
                                    onLoginEvent(LoginEvent.CredentialsInvalid(false))
                                }
                            }
                        }
                    }
                })
            }

            // Focus gain hides the logo animation, reports KeyboardOpen and scrolls to maxValue;
            // focus loss shows the logo and reports KeyboardDismiss. scrollTo suspends, hence the
            // launch. Its SSO check reads the captured uiStateValue, not latestUiState.
            val onFocusChanged by remember {
                mutableStateOf<(Boolean) -> Unit>({ focus: Boolean ->
                    run {
                        with(uiStateValue) {
                            if (!ssoModelData.isNullOrEmpty()) return@run
                            scope.launch {
                                AnimatedViewBo.setLogoVisibility(isAnimationVisible = !(focus))
                                if (focus) {
                                    onLoginEvent(LoginEvent.KeyboardOpen)
                                    scrollState.scrollTo(scrollState.maxValue)
                                } else {
                                    onLoginEvent(LoginEvent.KeyboardDismiss)
                                }
                            }
                        }
                    }
                })
            }
            val imeAction by remember {
                mutableStateOf<() -> Unit>({
                    scope.launch {
                        if (!username.value.isValidEmail()) {
                            onLoginEvent(LoginEvent.CredentialsInvalid(true))
                        } else if (password.value.isEmpty()) {
                            onLoginEvent(
                                LoginEvent.LoginError(
                                    credentialsValidationError
                                )
                            )
                        } else {
                            onLoginEvent(LoginEvent.LoadingHide)
                        }
                    }
                })
            }
            LoginTextField(
                value = username.value,
                placeholder = usernamePlaceholderText,
                onValueChange = onValueChanged,
                onFocusChanged = onFocusChanged,
                onImeActionDone = imeAction,
                isError = uiStateValue.isCredentialsError,
                testTag = LocalLoginViewTestTag.current.username
            ) // username field

            // Sends events only while an error is shown, and sends them directly rather than
            // through scope. An empty username sends CredentialsInvalid(true), a one-character
            // password (non-empty and shorter than 2) sends CredentialsInvalid(false), and
            // anything else sends LoadingHide.
            val passwordValueChanged by remember {
                mutableStateOf<(String) -> Unit>({ value: String ->
                    run {
                        with(latestUiState) {
                            if (!ssoModelData.isNullOrEmpty()) return@run
                            password.value = value
                            if (isCredentialsError) {
                                if (username.value.isEmpty()) {
                                    onLoginEvent(LoginEvent.CredentialsInvalid(true))
                                } else if (password.value.isNotEmpty() && password.value.length < 2) {
                                    onLoginEvent(LoginEvent.CredentialsInvalid(false))
                                } else {
                                    onLoginEvent(LoginEvent.LoadingHide)
                                }
                            }
                        }
                    }
                })
            }
            // Same focus handling as the username field, so either field gaining focus hides the
            // logo and scrolls to the bottom.
            val passwordFocusChanged by remember {
                mutableStateOf<(Boolean) -> Unit>({ focus: Boolean ->
                    run {
                        with(uiStateValue) {
                            if (!ssoModelData.isNullOrEmpty()) return@run
                            scope.launch {
                                AnimatedViewBo.setLogoVisibility(isAnimationVisible = !(focus))
                                if (focus) {
                                    onLoginEvent(LoginEvent.KeyboardOpen)
                                    scrollState.scrollTo(scrollState.maxValue)
                                } else {
                                    onLoginEvent(LoginEvent.KeyboardDismiss)
                                }
                            }
                        }
                    }
                })
            }
            // Unlike the username Done action, this only checks for emptiness: either field empty
            // sends LoginError, otherwise LoadingHide, with no format check. The keys rebuild the
            // lambda when the scope, callback or message change.
            val imeActionDone: () -> Unit =
                remember(scope, onLoginEvent, credentialsValidationError) {
                    {
                        scope.launch {
                            if (password.value.isEmpty() || username.value.isEmpty()) {
                                onLoginEvent(
                                    LoginEvent.LoginError(
                                        credentialsValidationError
                                    )
                                )
                            } else {
                                onLoginEvent(LoginEvent.LoadingHide)
                            }
                        }
                    }
                }
            // With fixed widths, the 311 dp row holds the 249 dp field and the 54 dp toggle, and
            // SpaceBetween leaves 8 dp between them.
            Row(
                modifier = Modifier
                    .width(311.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                LoginTextField(
                    Modifier.width(249.dp), // password field
                    value = password.value,
                    placeholder = passwordPlaceholderText,
                    onValueChange = passwordValueChanged,
                    onFocusChanged = passwordFocusChanged,
                    onImeActionDone = imeActionDone,
                    isPassword = isPasswordVisible.value,
                    isError = uiStateValue.isCredentialsError,
                    testTag = LocalLoginViewTestTag.current.password
                )

                ModusButton(
                    text = SharedRes.strings.scan.text(), // password visibility toggle
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(54.dp),
                    imageTypePainter = if (isPasswordVisible.value) {
                        SharedRes.images.ic_visibility_off
                    } else {
                        SharedRes.images.ic_visibility_on
                    },
                    size = ButtonSize.LARGE,
                    buttonStyle = ButtonStyle.OUTLINE_TERTIARY,
                    onClick = remember(isPasswordVisible) {
                        {
                            isPasswordVisible.value = !isPasswordVisible.value
                        }
                    }
                )
            }
            // Clears focus and hides the keyboard before validating, skipping the hide when no
            // keyboard controller is available. It then applies the same emptiness check as the
            // password Done action.
            val signInKeyAction: () -> Unit =
                remember(
                    focusManager,
                    keyboardController,
                    scope,
                    onLoginEvent,
                    credentialsValidationError
                ) {
                    {
                        focusManager.clearFocus(false)
                        keyboardController?.hide()

                        scope.launch {
                            if (password.value.isEmpty() || username.value.isEmpty()) {
                                onLoginEvent(
                                    LoginEvent.LoginError(
                                        credentialsValidationError
                                    )
                                )
                            } else {
                                onLoginEvent(LoginEvent.LoadingHide)
                            }
                        }
                    }
                }

            LoginViewTextButton(signInKeyAction, SharedRes.strings.sign_in.text(), testTag = LocalLoginViewTestTag.current.signInButton) // sign in bttn
        }
        // The Int divided by 2.5 gives a Double that is converted to dp; a screenMaxHeight of 800
        // dp gives 320 dp. The spacer sits outside the if, so both the SSO and the credential
        // layouts get it.
        val bottomPadding = (uiStateValue.screenMaxHeight.value.roundToInt() / 2.5).dp
        Spacer(Modifier.size(bottomPadding))
    }
}
