/*
 * Builds a ThemeCoordinator for Koin, resolving its four dependencies, from the theme use case to
 * the context provider, out of the given scope.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.presentation.features.root.coordinator.ThemeCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ThemeCoordinatorDefinition : Function2<Scope, ParametersHolder, ThemeCoordinator> {
    /**
     * Koin throws here if any of these four types is not registered.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): ThemeCoordinator = ThemeCoordinator(
        getThemeUseCase = scope.get(),
        eventBus = scope.get(),
        errorHandlingFactory = scope.get(),
        contextProvider = scope.get(),
    )
}
