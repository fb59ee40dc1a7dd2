/*
 * Binds the subscription data layer in Koin. The Supabase client and Json feed one
 * SubscriptionApi, and repositories built over it feed the payment provider. That provider,
 * together with the localhost callback listener, is offered through one PaymentProviderFactory.
 * The card checkout is the only option listed there.
 */
package com.almefen.flow.core.data.subscription.di

import com.almefen.flow.core.data.subscription.network.api.SubscriptionApi
import com.almefen.flow.core.data.subscription.payment.CheckoutPaymentProvider
import com.almefen.flow.core.data.subscription.repositories.DefaultSubscriptionRepository
import com.almefen.flow.core.data.subscription.service.DefaultPaymentCallbackService
import com.almefen.flow.core.domain.subscription.PaymentCallbackService
import com.almefen.flow.core.domain.subscription.PaymentProviderFactory
import com.almefen.flow.core.domain.subscription.PaymentProviderOption
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import io.github.jan.supabase.SupabaseClient
import kotlinx.serialization.json.Json
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

@Module
class SubscriptionDataModule {
    /** Listens on localhost:8080, where the checkout page sends the browser back. */
    @Factory
    fun paymentCallbackService(): PaymentCallbackService = DefaultPaymentCallbackService()

    /**
     * Single, so every repository the factory below builds shares this one API instance.
     */
    @Single
    fun subscriptionApi(supabaseClient: SupabaseClient, json: Json): SubscriptionApi = SubscriptionApi(supabaseClient, json)

    /**
     * Factory: a new repository per injection, though each one wraps the same single API.
     */
    @Factory
    fun subscriptionRepository(subscriptionApi: SubscriptionApi): SubscriptionRepository =
        DefaultSubscriptionRepository(subscriptionApi)

    /** Single, so every screen sees the one provider and the checkout it waits for. */
    @Single
    fun paymentProviderFactory(subscriptionRepository: SubscriptionRepository, callbackService: PaymentCallbackService) =
        PaymentProviderFactory(
            listOf(PaymentProviderOption(CheckoutPaymentProvider.ID, "Card", CheckoutPaymentProvider(subscriptionRepository, callbackService))),
        )
}
