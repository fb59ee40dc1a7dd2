/*
 * Builds a RootViewModel for Koin by resolving the local-config, auth-status and sync use cases,
 * the event bus, a deeplink manager and the error collaborators from the scope, then passing them
 * to the constructor.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel

import com.almefen.flow.core.domain.auth.usecases.GetAuthStatusUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.root.RootViewModel
import com.almefen.flow.core.presentation.navigation.DeeplinkManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition for [RootViewModel].
 */
class RootViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * The ParametersHolder is ignored; all seven inputs come from the scope, and a missing
     * definition for any of them makes Koin throw before the view model exists.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val configUseCase = scope.get<GetLocalConfigUseCase>()
        val authStatusUseCase = scope.get<GetAuthStatusUseCase>()
        val syncUseCase = scope.get<SyncUseCase>()
        val eventBus = scope.get<EventBus>()
        val errorReporter = scope.get<ErrorReporter>()
        val deeplinkManager = scope.get<DeeplinkManager>()
        val errorHandlingFactory = scope.get<ErrorHandlingFactory>()

        // Arguments are positional, so this order must match RootViewModel's constructor.
        return RootViewModel(
            configUseCase,
            authStatusUseCase,
            syncUseCase,
            eventBus,
            errorReporter,
            deeplinkManager,
            errorHandlingFactory
        )
    }
}
