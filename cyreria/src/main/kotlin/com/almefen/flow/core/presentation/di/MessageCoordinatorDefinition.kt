/*
 * Builds a MessageCoordinator for Koin from just three scope-resolved dependencies: error
 * reporter, error-handling factory and coroutine context provider.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.presentation.features.root.coordinator.MessageCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class MessageCoordinatorDefinition : Function2<Scope, ParametersHolder, MessageCoordinator> {
    /**
     * Caller-supplied parameters are ignored, so the wiring comes only from the scope.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): MessageCoordinator = MessageCoordinator(
        errorReporter = scope.get(),
        errorHandlingFactory = scope.get(),
        coroutineContextProvider = scope.get(),
    )
}
