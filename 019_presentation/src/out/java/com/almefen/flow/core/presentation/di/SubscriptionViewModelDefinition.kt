/*
 * Creates a SubscriptionViewModel for Koin, resolving the payment use case, the subscription
 * repository, the event bus and the two error collaborators from the scope and passing them to the
 * constructor in its positional order.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel

import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.subscription.ProcessPaymentUseCase
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.subscription.SubscriptionViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition for [SubscriptionViewModel].
 */
class SubscriptionViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Each call builds a new view model; the ParametersHolder is never read, and any of the five
     * types the scope cannot supply makes Koin throw before construction starts.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val processPaymentUseCase = scope.get<ProcessPaymentUseCase>()
        val subscriptionRepository = scope.get<SubscriptionRepository>()
        val eventBus = scope.get<EventBus>()
        val errorReporter = scope.get<ErrorReporter>()
        val errorHandlingFactory = scope.get<ErrorHandlingFactory>()

        return SubscriptionViewModel(
            processPaymentUseCase,
            subscriptionRepository,
            eventBus,
            errorReporter,
            errorHandlingFactory
        )
    }
}
