/*
 * Builds an AccountViewModel by resolving each of its six dependencies from the given Koin scope,
 * ignoring any parameters passed in.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.auth.usecases.DeleteAccountUseCase
import com.almefen.flow.core.domain.auth.usecases.GetUserUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.setting.pages.account.AccountTracker
import com.almefen.flow.core.presentation.features.setting.pages.account.AccountViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each scope.get call runs when the lambda is invoked, so the account use cases, tracker and error
 * helpers must already be registered in the scope, or Koin throws instead of returning a
 * ViewModel.
 */
val AccountViewModelFactory: Function2<Scope, ParametersHolder, ViewModel> = { scope, _ ->
    AccountViewModel(
        getUserUseCase = scope.get<GetUserUseCase>(),
        logoutUseCase = scope.get<LogoutUseCase>(),
        deleteAccountUseCase = scope.get<DeleteAccountUseCase>(),
        tracker = scope.get<AccountTracker>(),
        errorReporter = scope.get<ErrorReporter>(),
        errorHandlingFactory = scope.get<ErrorHandlingFactory>()
    )
}
