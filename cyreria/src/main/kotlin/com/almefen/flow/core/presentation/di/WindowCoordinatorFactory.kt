/*
 * Builds a WindowCoordinator for Koin from the event bus, error-handling factory and coroutine
 * context provider bound in the calling scope.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.root.coordinator.WindowCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class WindowCoordinatorFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * parametersHolder is unused. The get calls follow the constructor's parameter order and throw
     * if a type has no binding.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): Any =
        WindowCoordinator(
            scope.get<EventBus>(),
            scope.get<ErrorHandlingFactory>(),
            scope.get<CoroutineContextProvider>(),
        )
}
