/*
 * Builds a SubscriptionViewModel for Koin from several dependencies fetched from the scope passed
 * to invoke. They are a PaymentProviderFactory, the current-subscription and user-id use cases,
 * the event bus, and the error reporting pair.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.subscription.PaymentProviderFactory
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.subscription.SubscriptionViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SubscriptionViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // If any of these six types is not registered in the scope, its lookup throws, and
        // creation stops before the view model is constructed.
        return SubscriptionViewModel(
            providerFactory = scope.get<PaymentProviderFactory>(),
            getCurrentSubscriptionUseCase = scope.get<GetCurrentSubscriptionUseCase>(),
            getUserIdUseCase = scope.get<GetUserIdUseCase>(),
            eventBus = scope.get<EventBus>(),
            errorReporter = scope.get<ErrorReporter>(),
            errorHandlingFactory = scope.get<ErrorHandlingFactory>()
        )
    }
}
