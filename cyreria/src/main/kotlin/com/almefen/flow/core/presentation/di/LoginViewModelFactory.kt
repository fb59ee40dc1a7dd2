/*
 * Assembles a LoginViewModel from sixteen collaborators resolved out of a Koin scope. They cover
 * provider and URL login, logout, post-auth setup, the referral check, email sign-up and sign-in,
 * OTP verify and resend, password reset and update, local and environment config, login tracking
 * and error handling. Control runs in one pass: every dependency is resolved first, then the
 * constructor is called once with all of them. Because the class implements the function type
 * directly, Kotlin accepts an instance wherever Koin wants a Scope.(ParametersHolder) -> ViewModel
 * definition.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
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
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.login.LoginTracker
import com.almefen.flow.core.presentation.features.login.LoginViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LoginViewModelFactory : (Scope, ParametersHolder) -> ViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // Resolution runs top to bottom, so a missing binding stops the build at that line with a
        // Koin exception and none of the later gets run. GetLocalConfigUseCase and
        // GetEnvConfigUseCase are separate types, so each needs its own definition in the scope.
        val loginWithProviderUseCase: LoginWithProviderUseCase = scope.get()
        val loginByUrlUseCase: LoginByUrlUseCase = scope.get()
        val logoutUseCase: LogoutUseCase = scope.get()
        val postAuthSetupUseCase: PostAuthSetupUseCase = scope.get()
        val hasUsedReferralCodeUseCase: HasUsedReferralCodeUseCase = scope.get()
        val signUpWithEmailUseCase: SignUpWithEmailUseCase = scope.get()
        val signInWithEmailUseCase: SignInWithEmailUseCase = scope.get()
        val verifyOTPUseCase: VerifyOTPUseCase = scope.get()
        val resendOTPUseCase: ResendOTPUseCase = scope.get()
        val resetPasswordRequestUseCase: ResetPasswordRequestUseCase = scope.get()
        val updatePasswordUseCase: UpdatePasswordUseCase = scope.get()
        val getLocalConfigUseCase: GetLocalConfigUseCase = scope.get()
        val getEnvConfigUseCase: GetEnvConfigUseCase = scope.get()
        val loginTracker: LoginTracker = scope.get()
        val errorReporter: ErrorReporter = scope.get()
        val errorHandlingFactory: ErrorHandlingFactory = scope.get()

        // Named arguments tie each value to its parameter by name, not by position. Reordering the
        // LoginViewModel constructor therefore needs no change here, but renaming a parameter
        // does.
        return LoginViewModel(
            loginWithProviderUseCase = loginWithProviderUseCase,
            loginByUrlUseCase = loginByUrlUseCase,
            logoutUseCase = logoutUseCase,
            postAuthSetupUseCase = postAuthSetupUseCase,
            hasUsedReferralCodeUseCase = hasUsedReferralCodeUseCase,
            signUpWithEmailUseCase = signUpWithEmailUseCase,
            signInWithEmailUseCase = signInWithEmailUseCase,
            verifyOTPUseCase = verifyOTPUseCase,
            resendOTPUseCase = resendOTPUseCase,
            resetPasswordRequestUseCase = resetPasswordRequestUseCase,
            updatePasswordUseCase = updatePasswordUseCase,
            getLocalConfigUseCase = getLocalConfigUseCase,
            getEnvConfigUseCase = getEnvConfigUseCase,
            loginTracker = loginTracker,
            errorReporter = errorReporter,
            errorHandlingFactory = errorHandlingFactory
        )
    }
}
