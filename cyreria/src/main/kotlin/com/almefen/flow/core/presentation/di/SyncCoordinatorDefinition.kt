/*
 * Builds a SyncCoordinator for Koin, resolving its five dependencies, including the sync and
 * auth-status use cases and the event bus, from the given scope.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.presentation.features.root.coordinator.SyncCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class SyncCoordinatorDefinition : Function2<Scope, ParametersHolder, SyncCoordinator> {
    /**
     * parametersHolder is unused; every argument comes from scope.get().
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): SyncCoordinator = SyncCoordinator(
        syncUseCase = scope.get(),
        getAuthStatusUseCase = scope.get(),
        eventBus = scope.get(),
        errorHandlingFactory = scope.get(),
        coroutineContextProvider = scope.get(),
    )
}
