/*
 * Declares Koin factories for the subscription use cases. Each injection gets a new instance built
 * from dependencies resolved by type.
 */
package com.almefen.flow.core.domain.subscription.di

import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.subscription.PaymentCallbackService
import com.almefen.flow.core.domain.subscription.ProcessPaymentUseCase
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.domain.subscription.usecase.ObserveUserSubscriptionUseCase
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class SubscriptionDomainModule {
    /**
     * ProcessPaymentUseCase keeps its session id in a local deferred per call. A fresh instance
     * per injection therefore changes nothing but the object.
     */
    @Factory
    fun processPaymentUseCase(callbackService: PaymentCallbackService) = ProcessPaymentUseCase(callbackService)

    @Factory
    fun getCurrentSubscriptionUseCase(subscriptionRepository: SubscriptionRepository) =
        GetCurrentSubscriptionUseCase(subscriptionRepository)

    /**
     * The event bus supplies the SubscriptionChanged and UserLoggedIn events that make the
     * observer read the subscription again.
     */
    @Factory
    fun observeUserSubscriptionUseCase(subscriptionRepository: SubscriptionRepository, eventBus: EventBus) =
        ObserveUserSubscriptionUseCase(subscriptionRepository, eventBus)
}
