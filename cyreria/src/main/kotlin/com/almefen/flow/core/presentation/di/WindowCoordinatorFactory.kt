package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.root.coordinator.WindowCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds WindowCoordinator from the scope's EventBus, ErrorHandlingFactory and
 * CoroutineContextProvider, ignoring the parameters. Argument order follows the constructor.
 */
class WindowCoordinatorFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): Any =
        WindowCoordinator(
            p1.get<EventBus>(),
            p1.get<ErrorHandlingFactory>(),
            p1.get<CoroutineContextProvider>(),
        )
}
