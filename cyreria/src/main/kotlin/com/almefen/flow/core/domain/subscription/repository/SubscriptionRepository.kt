package com.almefen.flow.core.domain.subscription.repository

import com.almefen.flow.core.domain.models.BillingCycle
import com.almefen.flow.core.domain.models.PaymentHistory
import com.almefen.flow.core.domain.models.SubscriptionPlan
import com.almefen.flow.core.domain.models.UserSubscription

/**
 * Plans and billing. Like the payment providers, it answers with kotlin.Result: a failure holds
 * the exception of the call that failed.
 */
interface SubscriptionRepository {
    suspend fun getAvailablePlans(): Result<List<SubscriptionPlan>>

    /** Success with null when the user has no subscription. */
    suspend fun getUserSubscription(): Result<UserSubscription?>

    suspend fun createCheckoutSession(
        planId: String,
        billingCycle: BillingCycle,
        successUrl: String,
        cancelUrl: String,
    ): Result<CheckoutSession>

    suspend fun cancelSubscription(): Result<Unit>

    suspend fun reactivateSubscription(): Result<Unit>

    suspend fun changePlan(planId: String, billingCycle: BillingCycle): Result<Unit>

    suspend fun getPaymentHistory(): Result<List<PaymentHistory>>

    suspend fun updateUsageStats(transcriptionsUsed: Int, minutesUsed: Double): Result<Unit>

    suspend fun canPerformAction(action: SubscriptionAction): Result<Boolean>
}

/** A started checkout: the page to open and the provider's id for it. */
data class CheckoutSession(
    val sessionId: String,
    val url: String,
)

/** What a user asks the plan to allow. */
enum class SubscriptionAction {
    TRANSCRIBE,
    ENHANCE_TEXT,
    RECORD_MEETING,
}
