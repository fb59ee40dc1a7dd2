/*
 * Registers the subscription data-layer bindings with Koin, delegating each definition to one
 * SubscriptionDataModule instance. SupabaseClient and Json feed a single SubscriptionApi, which
 * feeds each new SubscriptionRepository. That repository and a PaymentCallbackService then build a
 * single PaymentProviderFactory.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.subscription.PaymentProviderFactory

import com.almefen.flow.core.data.subscription.di.SubscriptionDataModule
import com.almefen.flow.core.data.subscription.network.api.SubscriptionApi
import com.almefen.flow.core.domain.subscription.PaymentCallbackService
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import io.github.jan.supabase.SupabaseClient
import kotlinx.serialization.json.Json
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The getter runs the module block again on each read, so every access yields a new Module and a
 * new SubscriptionDataModule.
 */
public val com_almefen_flow_core_data_subscription_di_SubscriptionDataModule: Module
    get() = module {
        val moduleInstance = SubscriptionDataModule()
        factory<PaymentCallbackService> { _ ->
            moduleInstance.paymentCallbackService()
        } bind PaymentCallbackService::class
        single<SubscriptionApi> { _ ->
            val client = get<SupabaseClient>()
            moduleInstance.subscriptionApi(client, get<Json>())
        } bind SubscriptionApi::class
        factory<SubscriptionRepository> { _ ->
            moduleInstance.subscriptionRepository(get<SubscriptionApi>())
        } bind SubscriptionRepository::class
        // Because this is a single, the factory-scoped repository and callback service resolved on
        // first request stay captured for its whole lifetime.
        single<PaymentProviderFactory> { _ ->
            moduleInstance.paymentProviderFactory(get<SubscriptionRepository>(), get<PaymentCallbackService>())
        } bind PaymentProviderFactory::class
    }

public val SubscriptionDataModule.module: Module
    get() = com_almefen_flow_core_data_subscription_di_SubscriptionDataModule
