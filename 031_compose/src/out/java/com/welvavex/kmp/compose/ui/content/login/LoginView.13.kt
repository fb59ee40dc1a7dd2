/*
 * Builds the login screen's organization check, user sign-in form and shared widgets in Compose.
 * Each user action becomes a LoginEvent passed to the caller's onLoginEvent, and the view reads
 * results back from LoginUIState and SnackbarState. The sign-in form keeps username and password
 * in remembered state and sends both in an UpdateUsernamePasswordEvent on every change.
 * onSignInAction checks that neither is empty before emitting SubmitUser. LoginTextField keeps its
 * own typing state and also pushes its text to the caller on keyboard actions and when it loses
 * focus, while ShowPrompt shows a snackbar whenever a prompt is requested.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults.buttonColors
import androidx.compose.material.ScaffoldState
import androidx.compose.material.TextButton
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color.Companion.White
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.login.LoginEvent.*
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ---------------------------------------------------------------------------
// Organization submit / validation
// ---------------------------------------------------------------------------

private fun organizationViewOnOrganizationSubmitAction(
    scope: CoroutineScope, scrollState: ScrollState,
    onLoginEvent: (event: LoginEvent) -> Unit, orgValidationError: StringResource, orgName: String
) {
    // Only a truly empty name is rejected: "" shows the validation prompt and nothing is
    // submitted, while a name of a single space passes and is submitted.
    if (orgName.isEmpty()) {
        scope.launch {
            // The last argument is the allowOutsideTouch flag, as it is named in the help-link
            // call below.
            onLoginEvent(LoginEvent.ShowPrompt(true, text(orgValidationError), true))
        }
    } else {
        // resetScrollPosition is called directly, before SubmitOrg is launched, so it runs even if
        // the submit coroutine has not started yet.
        resetScrollPosition(scope, scrollState)
        scope.launch {
            onLoginEvent(SubmitOrg)
        }
    }
}

// ---------------------------------------------------------------------------
// Sign-in view
// ---------------------------------------------------------------------------

@Composable
private fun UserSignInView(
    scope: CoroutineScope, scrollState: ScrollState, onLoginEvent: (event: LoginEvent) -> Unit,
    uiStateValue: LoginUIState
) {
    // These values survive recomposition, and both are sent together on every change, so the
    // caller always receives the current username and password as a pair.
    val usernameCurrentValueDelegate = remember { mutableStateOf("") }
    val passwordCurrentValueDelegate = remember { mutableStateOf("") }
    // The same message is used whether the username or the password is missing.
    val credentialsValidationError = STRINGS.username_and_password_validation_error
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    /* Clear the entered password when the view leaves the composition. */
    DisposableEffect(Unit) {
        // onDispose runs when the view leaves the composition, so a password typed here is cleared
        // from this state instead of being kept.
        onDispose {
            passwordCurrentValueDelegate.value = ""
        }
    }

    // Children are laid out in this order: heading, username, password, sign-in button,
    // custom-account link, and then the optional help link.
    BuildLoginContainerView(
        mainContent = {
            BuildHeadingViewForUserSignInView()

            LoginTextField(usernameCurrentValueDelegate.value,
                text(STRINGS.lbl_username),
                STRINGS.login_username_edit_text,
                STRINGS.login_byName_username,
                onValueChanged = { value ->
                    info("UserSignInView LoginTextField onValueChanged: Username: $value")
                    if (uiStateValue.snackbarState.showPrompt) {
                        // ClearPrompt is launched only while a prompt is showing, so typing
                        // dismisses a shown error; the update event below is sent right away, not
                        // inside the coroutine.
                        scope.launch {
                            // clear prior error and reset next on keyboard action
                            onLoginEvent(ClearPrompt)
                        }
                    }
                    usernameCurrentValueDelegate.value = value
                    onLoginEvent(
                        UpdateUsernamePasswordEvent(
                            usernameCurrentValueDelegate.value,
                            passwordCurrentValueDelegate.value
                        )
                    )
                },
                onFocusChanged = { isFocused ->
                    autoScrollInputViews(
                        isFocused,
                        scope,
                        scrollState,
                        uiStateValue.autoScrollMaxValue
                    )

                    if (isFocused) {
                        scope.launch {
                            // clear prior error and reset next on keyboard action
                            onLoginEvent(ClearCredentialsError)
                            // Both clears run in one coroutine, so the error flag is cleared
                            // before the prompt.
                            onLoginEvent(ClearPrompt)
                        }
                    }
                },
                onImeActionDone = {
                    focusManager.moveFocus(FocusDirection.Next)
                },
                imeAction = ImeAction.Next)


            LoginTextField(passwordCurrentValueDelegate.value,
                text(STRINGS.lbl_password),
                STRINGS.login_user_password_edit_text,
                STRINGS.login_byName_password, onValueChanged = {
                    passwordCurrentValueDelegate.value = it

                    onLoginEvent(
                        UpdateUsernamePasswordEvent(
                            usernameCurrentValueDelegate.value,
                            passwordCurrentValueDelegate.value
                        )
                    )
                },
                onFocusChanged = {
                    autoScrollInputViews(
                        it,
                        scope,
                        scrollState,
                        uiStateValue.autoScrollMaxValue
                    )
                },
                onImeActionDone = {
                    onSignInAction(
                        scope,
                        onLoginEvent,
                        credentialsValidationError,
                        usernameCurrentValueDelegate.value,
                        passwordCurrentValueDelegate.value
                    )
                },
                imeAction = ImeAction.Done,
                passwordInput = true,
                isError = uiStateValue.showCredentialsError, onEnterKeyPressAction = {
                    onSignInAction(
                        scope,
                        onLoginEvent,
                        credentialsValidationError,
                        usernameCurrentValueDelegate.value,
                        passwordCurrentValueDelegate.value
                    )

                })

            LoginButton(STRINGS.login_byName_sign_in_btn) {
                // Focus is cleared and the keyboard hidden before validating, and the credentials
                // are read from the delegates at the moment of the click.
                focusManager.clearFocus()
                keyboardController?.hide()
                onSignInAction(
                    scope,
                    onLoginEvent,
                    credentialsValidationError,
                    usernameCurrentValueDelegate.value,
                    passwordCurrentValueDelegate.value
                )
            }

            LoginViewTextButton(
                { onLoginEvent(SwitchToPingFedLogin) },
                text(STRINGS.login_byName_sign_into_custom_acct),
                STRINGS.ping_fed_sign_in_button
            )
            if (STRINGS.show_login_help_needed_link) {
                // Shown only when the flag is set, and it only displays the manual-reset message
                // as a prompt rather than navigating anywhere.
                LoginViewTextButton(
                    {
                        onLoginEvent(
                            LoginEvent.ShowPrompt(
                                true,
                                text(STRINGS.manual_reset_password_validation_error),
                                allowOutsideTouch = true
                            )
                        )
                    },
                    text(STRINGS.login_help_link),
                    STRINGS.reset_password_button
                )
            }
        }
    )
}

/**
 * Runs all checks inside one coroutine so the caller receives the events in order. For example,
 * username "" gives ShowCredentialsError(true) and a prompt; username "u" with password "" gives
 * the same; "u" with "p" clears the error, resends the pair and then emits SubmitUser.
 */
private fun onSignInAction(
    scope: CoroutineScope,
    onLoginEvent: (event: LoginEvent) -> Unit, credentialsValidationError: StringResource,
    username: String,
    password: String
) {
    scope.launch {
        // An empty username and an empty password are handled the same way: the field error is
        // marked and one shared prompt is shown.
        if (username.isEmpty()) {
            onLoginEvent(ShowCredentialsError(true))
            onLoginEvent(LoginEvent.ShowPrompt(true, text(credentialsValidationError), true))
        } else if (password.isEmpty()) {
            onLoginEvent(ShowCredentialsError(true))
            onLoginEvent(LoginEvent.ShowPrompt(true, text(credentialsValidationError), true))
        } else {
            // The error is cleared and the final pair is resent before SubmitUser, so the submit
            // step sees these exact values even if an earlier update was skipped.
            onLoginEvent(ShowCredentialsError(false))
            onLoginEvent(UpdateUsernamePasswordEvent(username, password))
            onLoginEvent(SubmitUser)
        }
    }
}

// ---------------------------------------------------------------------------
// Shared building blocks
// ---------------------------------------------------------------------------

@Composable
private fun ShowPrompt(
    snackbarState: SnackbarState, scaffoldState: ScaffoldState, scope: CoroutineScope,
    snackbarDelegate: SnackbarDelegate, onLoginEvent: (event: LoginEvent) -> Unit,
) {
    // Nothing is drawn while showPrompt is false. On dismiss, ClearCredentialsError is sent
    // directly while ClearPrompt goes through scope.launch, so the error flag can be cleared
    // before the prompt.
    if (snackbarState.showPrompt) {
        snackbarDelegate.appCompositionView(
            scaffoldState = scaffoldState,
            snackbarState = snackbarState,
            onDismiss = {
                scope.launch {
                    onLoginEvent(ClearPrompt)
                }
                onLoginEvent(ClearCredentialsError)
            },
        )
    }
}

/**
 * A full-width text button with a test tag and white subtitle text, used for the secondary login
 * links.
 */
@Composable
private fun LoginViewTextButton(
    onClick: () -> Unit,
    buttonText: String,
    testTag: String,
    modifier: Modifier = Modifier
) {
    TextButton(
        modifier = modifier
            .fillMaxWidth()
            .testTag(testTag),
        onClick = onClick
    ) {
        MaterialTextHelper(text = buttonText, style = WELVAVEX_FICTIVE_SUBTITLE, color = White,)
    }
}

/**
 * The field keeps its own remembered text. On losing focus with changed text it reports a trimmed
 * copy: leaving with "bob " while the caller holds "bob" sends "bob", and if nothing changed it
 * sends nothing. The Enter key clears focus and hides the keyboard before the caller's action
 * runs.
 */
@Composable
private fun LoginTextField(
    textValue: String,
    labelStringID: String,
    testTag: String,
    accessibilityLabel: StringResource,
    onValueChanged: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit = {},
    onImeActionDone: () -> Unit = {},
    imeAction: ImeAction,
    isError: Boolean = false,
    passwordInput: Boolean = false,
    onEnterKeyPressAction: () -> Unit = {}
) {
    // remember has no key, so textValue seeds this state only on first composition; later changes
    // to textValue do not overwrite what the user typed.
    val typingText = remember { mutableStateOf(textValue) }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Any IME action other than Next clears focus and hides the keyboard; every action pushes the
    // current text through onValueChanged before onImeActionDone runs. The sign-in callbacks read the caller's state,
    // so they see the latest text only if this order is kept.
    CustomTextField(
        textState = typingText,
        label = labelStringID,
        testTag = testTag,
        accessibilityLabel = accessibilityLabel,
        labelAlignment = Alignment.CenterHorizontally,
        isError = isError,
        modifier = Modifier.fillMaxWidth(0.8f),
        onValueChange = onValueChanged,
        onEnterKeyPressAction = {
            focusManager.clearFocus()
            keyboardController?.hide()
            onEnterKeyPressAction.invoke()
        },
        keyboardOptions = KeyboardOptions(
            autoCorrect = false,
            imeAction = imeAction,
            keyboardType = if (passwordInput) KeyboardType.Password else KeyboardType.Text
        ),
        keyboardActions = KeyboardActions(onAny =
        {
            if (imeAction != ImeAction.Next) {
                // With Next, focus and keyboard stay so onImeActionDone can move focus to the next
                // field.
                focusManager.clearFocus()
                keyboardController?.hide()
            }
            onValueChanged(typingText.value)
            onImeActionDone()
        }),
        onFocusChanged = {
            if (!it.isFocused && textValue != typingText.value) {
                // trims control characters and spaces, not other whitespace
                onValueChanged(typingText.value.trim { char -> char <= ' ' })
            }
            onFocusChanged(it.isFocused)
        },
        isPassword = passwordInput
    )
}

/**
 * The test tag is fixed to the sign-in tag whatever btnText is, and the 0.8 width matches the text
 * fields.
 */
@Composable
private fun LoginButton(btnText: String, onLoginClick: () -> Unit) {
    // Uses DARK_TEAL as the background and white for the content.
    Button(
        onClick = onLoginClick, modifier = Modifier
            .fillMaxWidth(0.8f)
            .testTag(STRINGS.login_byName_sign_in_btn),
        colors = buttonColors(
            backgroundColor = DARK_TEAL,
            contentColor = White
        )
    ) {
        // A new default Typography is built on each composition and only its button style is used,
        // with the colour set to white.
        MaterialTextHelper(
            text = btnText,
            style = Typography().button.copy(
                color = White,
            ),
        )
    }
}
