/*
 * Supplies Koin with a MessageCoordinator built from the error reporter, error-handling factory
 * and coroutine context provider found in the requesting Scope.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.root.coordinator.MessageCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MessageCoordinatorFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Each call returns a new instance typed only as Any, so the registration site decides the
     * bound type. p2 is unused.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): Any =
        MessageCoordinator(
            p1.get<ErrorReporter>(),
            p1.get<ErrorHandlingFactory>(),
            p1.get<CoroutineContextProvider>(),
        )
}
