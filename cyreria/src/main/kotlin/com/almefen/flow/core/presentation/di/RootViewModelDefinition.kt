/*
 * Builds a RootViewModel for Koin from six scope-resolved dependencies and returns it typed as the
 * base ViewModel.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.presentation.features.root.RootViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class RootViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Because the declared result is ViewModel, callers receive the base type and must cast to
     * reach RootViewModel members.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): ViewModel = RootViewModel(
        getLocalConfigUseCase = scope.get(),
        getAuthStatusUseCase = scope.get(),
        eventBus = scope.get(),
        errorReporter = scope.get(),
        deeplinkManager = scope.get(),
        errorHandlingFactory = scope.get(),
    )
}
