/*
 * Builds an AuthCoordinator for Koin by pulling each of its eight collaborators out of the calling
 * Scope, so the coordinator gets whatever the active Koin modules have bound for those types.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.domain.auth.events.AuthEventHandler
import com.almefen.flow.core.domain.auth.usecases.GetAuthStatusUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.root.coordinator.AuthCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AuthCoordinatorFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The p2 parameters are ignored. Every argument comes from p1 in the constructor's positional
     * order, and a type with no binding in p1 makes its get call throw before any coordinator is
     * created.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): Any =
        AuthCoordinator(
            p1.get<EventBus>(),
            p1.get<GetAuthStatusUseCase>(),
            p1.get<SyncUseCase>(),
            p1.get<AuthEventHandler>(),
            p1.get<LogoutUseCase>(),
            p1.get<ErrorReporter>(),
            p1.get<ErrorHandlingFactory>(),
            p1.get<CoroutineContextProvider>(),
        )
}
