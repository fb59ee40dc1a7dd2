package com.almefen.flow.core.domain.subscription

import com.almefen.flow.core.domain.models.BillingCycle
import com.almefen.flow.core.domain.models.UserSubscription
import kotlinx.coroutines.flow.Flow

/**
 * A way to pay for a plan. A checkout only starts here; how it ended arrives on [paymentResult].
 */
interface PaymentProvider {
    val paymentResult: Flow<PaymentCallbackResult>

    suspend fun initiateCheckout(planId: String, billingCycle: BillingCycle, userId: String): kotlin.Result<Unit>

    suspend fun changePlan(planId: String, billingCycle: BillingCycle, userId: String): kotlin.Result<Unit>

    suspend fun cancelSubscription(): kotlin.Result<Unit>

    suspend fun reactivateSubscription(): kotlin.Result<Unit>

    /** The payment page sent the user back to the app (by deep link) for checkout [sessionId]. */
    fun onPaymentCallback(sessionId: String)
}

/** A provider as the plan picker lists it; [id] is the one stored on the subscriptions it owns. */
class PaymentProviderOption(
    val id: String,
    val name: String,
    val provider: PaymentProvider,
) {
    override fun toString(): String = name
}

class PaymentProviderFactory(private val options: List<PaymentProviderOption>) {
    fun getAvailableProviders(): List<PaymentProviderOption> = options

    fun getProviderById(id: String): PaymentProviderOption? = options.firstOrNull { it.id == id }

    /** The provider that owns [subscription], or null when none of the available ones does. */
    fun getProviderForSubscription(subscription: UserSubscription?): PaymentProviderOption? =
        subscription?.providerId?.let(::getProviderById)
}
