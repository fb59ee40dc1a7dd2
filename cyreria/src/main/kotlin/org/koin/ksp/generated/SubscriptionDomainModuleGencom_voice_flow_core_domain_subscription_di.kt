/*
 * Registers the subscription-domain use cases with Koin as factories, each built by a shared
 * SubscriptionDomainModule instance from dependencies resolved in the container. The extension
 * property returns this Module for the module class.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.subscription.PaymentCallbackService
import com.almefen.flow.core.domain.subscription.ProcessPaymentUseCase
import com.almefen.flow.core.domain.subscription.di.SubscriptionDomainModule
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.domain.subscription.usecase.ObserveUserSubscriptionUseCase
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

public val SubscriptionDomainModule.module: Module
    get() = com_almefen_flow_core_domain_subscription_di_SubscriptionDomainModule

/**
 * Being a getter, it rebuilds the Module and its SubscriptionDomainModule on every access.
 */
public val com_almefen_flow_core_domain_subscription_di_SubscriptionDomainModule: Module
    get() = module {
        val moduleInstance = SubscriptionDomainModule()
        // A new instance is built from PaymentCallbackService on each lookup and is never reused.
        factory<ProcessPaymentUseCase> {
            moduleInstance.processPaymentUseCase(
                get<PaymentCallbackService>()
            )
        }.bind(ProcessPaymentUseCase::class)
        factory<GetCurrentSubscriptionUseCase> {
            moduleInstance.getCurrentSubscriptionUseCase(get<SubscriptionRepository>())
        }.bind(GetCurrentSubscriptionUseCase::class)
        factory<ObserveUserSubscriptionUseCase> {
            // Arguments are resolved left to right, so this needs both a SubscriptionRepository
            // and an EventBus definition in the container.
            moduleInstance.observeUserSubscriptionUseCase(get<SubscriptionRepository>(), get<EventBus>())
        }.bind(ObserveUserSubscriptionUseCase::class)
    }
