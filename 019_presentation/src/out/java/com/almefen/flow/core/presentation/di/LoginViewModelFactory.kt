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
import com.almefen.flow.core.domain.auth.usecases.VerifyOTPUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.login.LoginTracker
import com.almefen.flow.core.presentation.features.login.LoginViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for LoginViewModel.
 */
val LoginViewModelFactory: Function2<Scope, ParametersHolder, ViewModel> = { scope, _ ->
    LoginViewModel(
        loginWithProviderUseCase = scope.get<LoginWithProviderUseCase>(),
        loginByUrlUseCase = scope.get<LoginByUrlUseCase>(),
        logoutUseCase = scope.get<LogoutUseCase>(),
        postAuthSetupUseCase = scope.get<PostAuthSetupUseCase>(),
        hasUsedReferralCodeUseCase = scope.get<HasUsedReferralCodeUseCase>(),
        signUpWithEmailUseCase = scope.get<SignUpWithEmailUseCase>(),
        signInWithEmailUseCase = scope.get<SignInWithEmailUseCase>(),
        verifyOTPUseCase = scope.get<VerifyOTPUseCase>(),
        resendOTPUseCase = scope.get<ResendOTPUseCase>(),
        resetPasswordRequestUseCase = scope.get<ResetPasswordRequestUseCase>(),
        getLocalConfigUseCase = scope.get<GetLocalConfigUseCase>(),
        tracker = scope.get<LoginTracker>(),
        errorReporter = scope.get<ErrorReporter>(),
        errorHandlingFactory = scope.get<ErrorHandlingFactory>()
    )
}
