/*
 * Drives the login flow from one view model. LoginScreen collects its state, sends Initialize
 * once, turns its navigation effects into root navigation, and forwards a callback link when one
 * is given. LoginContent holds no state of its own. It draws only the fields the current LoginMode
 * needs and reports every edit or tap as a LoginEvent through onEvent, so mode changes, loading
 * and errors all come back through the state. LoginLinks adds the links that switch modes, and the
 * two LoginMode extensions map each mode to its heading and submit label.
 */
package com.almefen.flow.ui.features.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.login.LoginEffect
import com.almefen.flow.core.presentation.features.login.LoginEvent
import com.almefen.flow.core.presentation.features.login.LoginMode
import com.almefen.flow.core.presentation.features.login.LoginState
import com.almefen.flow.core.presentation.features.login.LoginViewModel
import com.almefen.flow.ui.features.error.friendlyMessageOrNull
import com.almefen.flow.ui.features.onboarding.ActionButton
import com.almefen.flow.ui.features.onboarding.OnboardingHeader
import com.almefen.flow.ui.features.root.localRootNavController
import com.almefen.flow.ui.features.root.navigateToRoot
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.google_logo
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.viewmodel.koinViewModel

/** Sign in, sign up (confirmed by a code), password reset and Google; [url] is a login-callback link to finish. */
@Composable
fun LoginScreen(url: String? = null, viewModel: LoginViewModel = koinViewModel()) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes with the latest state when it comes back.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val rootNavController = localRootNavController.current
    // Keyed on Unit, so this runs once each time the screen enters composition. Initialize is sent
    // before collecting starts. collect does not return while the screen is shown, so any code
    // added after it in this block would never run.
    LaunchedEffect(Unit) {
        viewModel.onEvent(LoginEvent.Initialize)
        viewModel.effect.collect { effect ->
            when (effect) {
                is LoginEffect.NavigateTo -> rootNavController.navigateToRoot(effect.destination)
            }
        }
    }
    // Keyed on url, so a new link sends LoginByUrl again, while recompositions with the same link
    // send nothing. A null url sends nothing.
    LaunchedEffect(url) {
        if (url != null) viewModel.onEvent(LoginEvent.LoginByUrl(url))
    }
    LoginContent(state = state, onEvent = viewModel::onEvent)
}

/**
 * Fields shown per mode: SIGN_IN and SIGN_UP get email and password, FORGOT_PASSWORD gets only
 * email, UPDATE_PASSWORD gets only the new password, and VERIFY_OTP gets the read-only email plus
 * the code field.
 */
@Composable
private fun LoginContent(state: LoginState, onEvent: (LoginEvent) -> Unit) {
    Surface(modifier = Modifier.fillMaxSize(), color = AppTheme.colorScheme.background) {
        Box(contentAlignment = Alignment.Center) {
            // The Box centres a column capped at 380dp wide, so on a wide window the form stays
            // narrow and in the middle.
            Column(
                modifier = Modifier.widthIn(max = 380.dp).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                OnboardingHeader()
                Spacer(Modifier.height(8.dp))
                Text(text = state.mode.title(), style = AppTheme.typography.titleMedium, color = AppTheme.colorScheme.onSurface)
                // In VERIFY_OTP the email stays on screen but disabled, so the address the code
                // was sent to is visible but cannot be changed there.
                if (state.mode != LoginMode.UPDATE_PASSWORD) {
                    OutlinedTextField(
                        value = state.email,
                        onValueChange = { onEvent(LoginEvent.EmailChanged(it)) },
                        label = { Text("Email") },
                        singleLine = true,
                        enabled = state.mode != LoginMode.VERIFY_OTP,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                if (state.mode in setOf(LoginMode.SIGN_IN, LoginMode.SIGN_UP, LoginMode.UPDATE_PASSWORD)) {
                    OutlinedTextField(
                        value = state.password,
                        onValueChange = { onEvent(LoginEvent.PasswordChanged(it)) },
                        label = { Text(if (state.mode == LoginMode.UPDATE_PASSWORD) "New password" else "Password") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // KeyboardType.Number is only a hint to the keyboard. Any text typed still reaches
                // the view model through OtpChanged.
                if (state.mode == LoginMode.VERIFY_OTP) {
                    OutlinedTextField(
                        value = state.otp,
                        onValueChange = { onEvent(LoginEvent.OtpChanged(it)) },
                        label = { Text("Code") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Nothing is drawn when friendlyMessageOrNull yields null. The informational
                // message below uses onSurface dimmed to 70% instead of the error colour.
                state.error.friendlyMessageOrNull()?.let { Text(it, color = AppTheme.colorScheme.error) }
                state.message?.let { Text(it, color = AppTheme.colorScheme.onSurface.copy(alpha = 0.7f)) }
                // While isLoading is set, the submit button is replaced by a 24dp spinner, so
                // Submit cannot be sent twice. The links below stay active.
                if (state.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                } else {
                    ActionButton(text = state.mode.action(), onClick = { onEvent(LoginEvent.Submit) })
                }
                LoginLinks(state.mode, onEvent)
                // Google sign-in is offered only in SIGN_IN and SIGN_UP, and it is disabled while
                // a request is loading.
                if (state.mode == LoginMode.SIGN_IN || state.mode == LoginMode.SIGN_UP) {
                    OutlinedButton(
                        onClick = { onEvent(LoginEvent.SignInWithGoogle) },
                        enabled = !state.isLoading,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // The logo has no content description because the button's text already
                        // names the action.
                        Image(painterResource(Res.drawable.google_logo), contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.size(8.dp))
                        Text("Continue with Google")
                    }
                }
                // An empty appVersion hides the version line entirely.
                if (state.appVersion.isNotEmpty()) {
                    Text("Version ${state.appVersion}", style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurface.copy(alpha = 0.4f))
                }
            }
        }
    }
}

/**
 * Every link sends only ChangeMode or ResendOtp. SIGN_UP, FORGOT_PASSWORD and UPDATE_PASSWORD fall
 * into the else branch and offer only the way back to sign in.
 */
@Composable
private fun LoginLinks(mode: LoginMode, onEvent: (LoginEvent) -> Unit) {
    when (mode) {
        LoginMode.SIGN_IN -> {
            TextButton(onClick = { onEvent(LoginEvent.ChangeMode(LoginMode.FORGOT_PASSWORD)) }) { Text("Forgot password?") }
            TextButton(onClick = { onEvent(LoginEvent.ChangeMode(LoginMode.SIGN_UP)) }) { Text("No account yet? Sign up") }
        }
        LoginMode.VERIFY_OTP -> {
            TextButton(onClick = { onEvent(LoginEvent.ResendOtp) }) { Text("Send a new code") }
            TextButton(onClick = { onEvent(LoginEvent.ChangeMode(LoginMode.SIGN_IN)) }) { Text("Back to sign in") }
        }
        else -> TextButton(onClick = { onEvent(LoginEvent.ChangeMode(LoginMode.SIGN_IN)) }) { Text("Back to sign in") }
    }
}

/**
 * This and action are both when expressions without an else branch, so a new LoginMode entry will
 * not compile until it gets a heading here and a label below.
 */
private fun LoginMode.title(): String = when (this) {
    LoginMode.SIGN_IN -> "Sign in to your account"
    LoginMode.SIGN_UP -> "Create your account"
    LoginMode.VERIFY_OTP -> "Confirm your email"
    LoginMode.FORGOT_PASSWORD -> "Reset your password"
    LoginMode.UPDATE_PASSWORD -> "Choose a new password"
}

/**
 * Every mode sends the same Submit event from the button, so only this label differs between
 * modes.
 */
private fun LoginMode.action(): String = when (this) {
    LoginMode.SIGN_IN -> "Sign in"
    LoginMode.SIGN_UP -> "Sign up"
    LoginMode.VERIFY_OTP -> "Verify"
    LoginMode.FORGOT_PASSWORD -> "Send reset link"
    LoginMode.UPDATE_PASSWORD -> "Save password"
}
