/*
 * Lets Koin create a PlansAndBillingViewModel by resolving its services from the given scope when
 * the definition is called. The class holds no state of its own, so a single instance can handle
 * any number of creation requests.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel

import com.almefen.flow.core.domain.audio.usecase.ObserveWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.setting.pages.billing.PlansAndBillingViewModel
import com.almefen.flow.core.presentation.platform.audio.TranscriptionEvents

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for PlansAndBillingViewModel.
 *
 * Resolves TranscriptionEvents, GetCurrentSubscriptionUseCase, ObserveWordUsageUseCase,
 * SyncWordUsageUseCase, EventBus, ErrorReporter and ErrorHandlingFactory from the scope.
 */
class PlansAndBillingViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * The declared return type is ViewModel, so callers receive only the base type. The concrete
     * PlansAndBillingViewModel type appears only inside this method.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // Arguments are passed by name, so their order need not match the constructor's. If any of
        // the seven types is not registered, its lookup throws before the view model is
        // constructed.
        return PlansAndBillingViewModel(
            transcriptionEvents = scope.get<TranscriptionEvents>(),
            getCurrentSubscriptionUseCase = scope.get<GetCurrentSubscriptionUseCase>(),
            observeWordUsageUseCase = scope.get<ObserveWordUsageUseCase>(),
            syncWordUsageUseCase = scope.get<SyncWordUsageUseCase>(),
            eventBus = scope.get<EventBus>(),
            errorReporter = scope.get<ErrorReporter>(),
            errorHandlerFactory = scope.get<ErrorHandlingFactory>()
        )
    }
}
