/*
 * Builds an AiProcessingViewModel for Koin, resolving from the scope the use cases that read and
 * update config, along with error reporting and handling.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AiProcessingViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): AiProcessingViewModel {
        // Each scope.get() infers the type to resolve from the matching constructor parameter, so
        // no explicit type is written.
        return AiProcessingViewModel(
            getUserConfigUseCase = scope.get(),
            getLocalConfigUseCase = scope.get(),
            updateUserConfigUseCase = scope.get(),
            updateLocalConfigUseCase = scope.get(),
            errorReporter = scope.get(),
            errorHandlingFactory = scope.get()
        )
    }
}
