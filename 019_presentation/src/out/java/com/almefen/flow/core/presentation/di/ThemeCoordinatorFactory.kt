/*
 * Creates a ThemeCoordinator for Koin, resolving its four collaborators from p1 in the
 * constructor's order. p2 is not read.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.theme.GetThemeUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.root.coordinator.ThemeCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ThemeCoordinatorFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The result is typed Any, so the ThemeCoordinator type reaches callers only through the
     * registration, and a missing binding in p1 throws from get.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): Any =
        ThemeCoordinator(
            p1.get<GetThemeUseCase>(),
            p1.get<EventBus>(),
            p1.get<ErrorHandlingFactory>(),
            p1.get<CoroutineContextProvider>(),
        )
}
