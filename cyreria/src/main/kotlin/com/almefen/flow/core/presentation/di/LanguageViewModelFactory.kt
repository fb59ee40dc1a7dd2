/*
 * Builds the language settings view model by resolving language listing, user config read and
 * update, and error handling collaborators from the Koin scope passed to invoke.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateUserConfigUseCase
import com.almefen.flow.core.domain.language.usecase.GetLanguagesUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.setting.language.LanguageViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LanguageViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ViewModel {
        // The result is typed as the ViewModel base class, so the caller sees only ViewModel; each
        // invocation yields a fresh instance.
        return LanguageViewModel(
            getLanguagesUseCase = scope.get<GetLanguagesUseCase>(),
            getUserConfigUseCase = scope.get<GetUserConfigUseCase>(),
            updateUserConfigUseCase = scope.get<UpdateUserConfigUseCase>(),
            errorReporter = scope.get<ErrorReporter>(),
            errorHandlingFactory = scope.get<ErrorHandlingFactory>()
        )
    }
}
