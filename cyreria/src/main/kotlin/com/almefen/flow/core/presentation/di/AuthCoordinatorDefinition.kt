/*
 * Builds an AuthCoordinator for Koin, resolving all seven constructor dependencies from the given
 * scope by their declared parameter types.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.presentation.features.root.coordinator.AuthCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class AuthCoordinatorDefinition : Function2<Scope, ParametersHolder, AuthCoordinator> {
    /**
     * Koin throws here if any dependency is missing from the scope; parametersHolder is never
     * read.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): AuthCoordinator = AuthCoordinator(
        eventBus = scope.get(),
        getAuthStatusUseCase = scope.get(),
        authEventHandler = scope.get(),
        logoutUseCase = scope.get(),
        errorReporter = scope.get(),
        errorHandlingFactory = scope.get(),
        coroutineContextProvider = scope.get(),
    )
}
