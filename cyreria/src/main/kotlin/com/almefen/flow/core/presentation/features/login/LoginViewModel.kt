/*
 * Drives the login screen from one LoginState flow, plus a one-shot LoginEffect flow for
 * navigation. Every network step goes through run, which drops a new request while isLoading is
 * set, records attempts and failures with the LoginTracker, and puts any Failure into state.error.
 * login wraps run and, on success, calls finishLogin, which sets up the account and picks the next
 * root destination. Exceptions thrown in these coroutines go to the ErrorReporter through the
 * shared handler.
 */
package com.almefen.flow.core.presentation.features.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.analytics.AuthMethod
import com.almefen.flow.core.domain.auth.providers.AuthProviderType
import com.almefen.flow.core.domain.auth.usecases.LoginByUrlUseCase
import com.almefen.flow.core.domain.auth.usecases.LoginWithProviderUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.auth.usecases.PostAuthSetupUseCase
import com.almefen.flow.core.domain.auth.usecases.ResendOTPUseCase
import com.almefen.flow.core.domain.auth.usecases.ResetPasswordRequestUseCase
import com.almefen.flow.core.domain.auth.usecases.SignInWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.SignUpWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.UpdatePasswordUseCase
import com.almefen.flow.core.domain.auth.usecases.VerifyOTPUseCase
import com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.core.presentation.platform.auth.LoginCallbackServer
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

enum class LoginMode { SIGN_IN, SIGN_UP, VERIFY_OTP, FORGOT_PASSWORD, UPDATE_PASSWORD }

/**
 * error holds the AppError itself for the screen to render, and message is a notice such as a sent
 * code. Both are cleared on a mode change and at the start of each run.
 */
data class LoginState(
    val mode: LoginMode = LoginMode.SIGN_IN,
    val email: String = "",
    val password: String = "",
    val otp: String = "",
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val message: String? = null,
    val appVersion: String = "",
)

sealed interface LoginEvent {
    data object Initialize : LoginEvent
    data class ChangeMode(val mode: LoginMode) : LoginEvent
    data class EmailChanged(val email: String) : LoginEvent
    data class PasswordChanged(val password: String) : LoginEvent
    data class OtpChanged(val otp: String) : LoginEvent
    data object Submit : LoginEvent
    data object ResendOtp : LoginEvent
    data object SignInWithGoogle : LoginEvent
    /** The login-callback deep link (magic link, OAuth or password recovery). */
    data class LoginByUrl(val url: String) : LoginEvent
    data object Logout : LoginEvent
}

sealed interface LoginEffect {
    data class NavigateTo(val destination: Destination.Root) : LoginEffect
}

/**
 * Signing in: e-mail and password, sign-up confirmed by a one-time code, password reset,
 * Google, and the login link. After a login the account is set up and the app goes on to
 * onboarding (first run on this machine), the referral step (no code used yet) or the main screen.
 */
class LoginViewModel(
    private val loginWithProviderUseCase: LoginWithProviderUseCase,
    private val loginByUrlUseCase: LoginByUrlUseCase,
    private val logoutUseCase: LogoutUseCase,
    private val postAuthSetupUseCase: PostAuthSetupUseCase,
    private val hasUsedReferralCodeUseCase: HasUsedReferralCodeUseCase,
    private val signUpWithEmailUseCase: SignUpWithEmailUseCase,
    private val signInWithEmailUseCase: SignInWithEmailUseCase,
    private val verifyOTPUseCase: VerifyOTPUseCase,
    private val resendOTPUseCase: ResendOTPUseCase,
    private val resetPasswordRequestUseCase: ResetPasswordRequestUseCase,
    private val updatePasswordUseCase: UpdatePasswordUseCase,
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val getEnvConfigUseCase: GetEnvConfigUseCase,
    private val loginTracker: LoginTracker,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
    private val loginCallbackServer: LoginCallbackServer = LoginCallbackServer(),
) : ViewModel() {
    private val _state = MutableStateFlow(LoginState())
    val state: StateFlow<LoginState> = _state.asStateFlow()
    /**
     * With no replay, a collector that subscribes later does not see an earlier navigation.
     */
    private val _effect = MutableSharedFlow<LoginEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<LoginEffect> = _effect.asSharedFlow()
    private val errorHandler = errorHandlingFactory.handler()

    /**
     * Field events only edit state. The e-mail is trimmed, the code keeps digits only ("12 3-4"
     * becomes "1234"), and every field change clears the shown error.
     */
    fun onEvent(event: LoginEvent) {
        when (event) {
            LoginEvent.Initialize -> _state.update { it.copy(appVersion = getEnvConfigUseCase().appVersion) }
            is LoginEvent.ChangeMode -> _state.update { it.copy(mode = event.mode, error = null, message = null) }
            is LoginEvent.EmailChanged -> _state.update { it.copy(email = event.email.trim(), error = null) }
            is LoginEvent.PasswordChanged -> _state.update { it.copy(password = event.password, error = null) }
            is LoginEvent.OtpChanged -> _state.update { it.copy(otp = event.otp.filter(Char::isDigit), error = null) }
            LoginEvent.Submit -> submit()
            // Resending a code is not counted as a login attempt or failure, but its failure still
            // shows as state.error.
            LoginEvent.ResendOtp -> run(AuthMethod.EMAIL, track = false) {
                resendOTPUseCase(_state.value.email).also { r ->
                    if (r is Result.Success) _state.update { it.copy(message = "A new code was sent to ${it.email}") }
                }
            }
            LoginEvent.SignInWithGoogle -> login(AuthMethod.GOOGLE) { loginWithProviderUseCase(AuthProviderType.Google) }
            is LoginEvent.LoginByUrl -> loginByUrl(event.url)
            // Logout bypasses run, so isLoading does not block it and it is not tracked.
            // Afterwards the whole state returns to defaults except appVersion, which puts the
            // screen back in SIGN_IN.
            LoginEvent.Logout -> viewModelScope.launch(errorHandler) {
                logoutUseCase()
                _state.update { LoginState(appVersion = it.appVersion) }
            }
        }
    }

    private fun submit() {
        val s = _state.value
        when (s.mode) {
            LoginMode.SIGN_IN -> login(AuthMethod.EMAIL) { signInWithEmailUseCase(s.email, s.password) }
            // Sign-up goes through run, not login. A success only moves to VERIFY_OTP, and
            // finishLogin waits until the code is verified.
            LoginMode.SIGN_UP -> run(AuthMethod.EMAIL) {
                signUpWithEmailUseCase(s.email, s.password).also { r ->
                    if (r is Result.Success) {
                        _state.update { it.copy(mode = LoginMode.VERIFY_OTP, message = "Enter the code sent to ${it.email}") }
                    }
                }
            }
            LoginMode.VERIFY_OTP -> login(AuthMethod.EMAIL_OTP) { verifyOTPUseCase(s.email, s.otp) }
            LoginMode.FORGOT_PASSWORD -> run(AuthMethod.EMAIL, track = false) {
                // The mailed link leads the browser back to this machine, where it finishes as a login link.
                val redirect = loginCallbackServer.listen { url -> onEvent(LoginEvent.LoginByUrl(url)) }
                // redirect is the value returned by listen above. A URL that arrives through the
                // listen callback re-enters onEvent as LoginByUrl.
                resetPasswordRequestUseCase(s.email, redirect).also { r ->
                    if (r is Result.Success) _state.update { it.copy(message = "Check your e-mail for a reset link") }
                }
            }
            // Reached after a recovery link. The new password is stored, and a success then
            // finishes the login like any other.
            LoginMode.UPDATE_PASSWORD -> login(AuthMethod.EMAIL) { updatePasswordUseCase(s.password) }
        }
    }

    private fun loginByUrl(url: String) {
        // A recovery link signs the user in to set a new password; any other link signs in.
        val recovery = url.contains("type=recovery")
        // A URL containing type=recovery signs in but stays on this screen. It uses run instead of
        // login, so no account setup or navigation happens until UPDATE_PASSWORD is submitted, and
        // the password field is cleared for the new one.
        if (recovery) {
            run(AuthMethod.LOGIN_LINK) {
                loginByUrlUseCase(url).also { r ->
                    if (r is Result.Success) _state.update { it.copy(mode = LoginMode.UPDATE_PASSWORD, password = "") }
                }
            }
        } else {
            login(AuthMethod.LOGIN_LINK) { loginByUrlUseCase(url) }
        }
    }

    /** Runs [action]; a success finishes the login. */
    private fun login(method: AuthMethod, action: suspend () -> Result<Unit>) = run(method) {
        // finishLogin runs inside run's action. isLoading therefore stays true, and further
        // submits are dropped, until setup and navigation are done.
        action().also { r -> if (r is Result.Success) finishLogin(method) }
    }

    private fun run(method: AuthMethod, track: Boolean = true, action: suspend () -> Result<Unit>) {
        // A request made while another is loading is dropped silently, with no message.
        if (_state.value.isLoading) return
        viewModelScope.launch(errorHandler) {
            if (track) loginTracker.trackLoginAttempt(method)
            _state.update { it.copy(isLoading = true, error = null, message = null) }
            // The finally clears isLoading even when action throws. The exception then skips the
            // failure handling below and reaches errorHandler.
            val result = try {
                action()
            } finally {
                _state.update { it.copy(isLoading = false) }
            }
            if (result is Result.Failure) {
                if (track) loginTracker.trackLoginFailure(method, result.error)
                _state.update { it.copy(error = result.error) }
            }
        }
    }

    private suspend fun finishLogin(method: AuthMethod) {
        // A failing setup is reported globally, but it is counted neither as a success nor as a
        // failure, and no navigation follows. Because the action's own Result was a success, run
        // shows no error and the user stays on this screen.
        when (val setup = postAuthSetupUseCase()) {
            is Result.Success -> Unit
            is Result.Failure -> {
                errorReporter.report(setup.error)
                return
            }
        }
        // Only the one-time-code path counts as a new user; a login through a link or Google is
        // tracked with isNewUser false.
        loginTracker.trackLoginSuccess(method, isNewUser = method == AuthMethod.EMAIL_OTP)
        // A missing config or a failed read counts as not onboarded.
        val onboarded = getLocalConfigUseCase().getOrNull()?.onboarded ?: false
        val destination = when {
            !onboarded -> Destination.Root.Onboarding
            // Only an explicit false opens the referral step; a failed check gives null and goes
            // to Main.
            hasUsedReferralCodeUseCase().getOrNull() == false -> Destination.Root.Referral
            else -> Destination.Root.Main
        }
        // LoginState is left untouched, so the screen moves on only by acting on this effect.
        _effect.emit(LoginEffect.NavigateTo(destination))
    }
}
