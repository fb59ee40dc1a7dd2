package com.almefen.flow.core.data.subscription.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of `subscription_plans`. */
@Serializable
data class SubscriptionPlanDto(
    val id: String,
    val name: String,
    val description: String? = null,
    @SerialName("price_monthly") val priceMonthly: Double = 0.0,
    @SerialName("price_yearly") val priceYearly: Double = 0.0,
    val currency: String = "USD",
    @SerialName("monthly_word_quota") val monthlyWordQuota: Int? = null,
    val features: List<String> = emptyList(),
    @SerialName("is_active") val isActive: Boolean = true,
)

/** A row of `user_subscriptions`; period bounds are ISO-8601 strings. */
@Serializable
data class UserSubscriptionDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("plan_id") val planId: String,
    val status: String,
    @SerialName("billing_cycle") val billingCycle: String = "monthly",
    @SerialName("current_period_start") val currentPeriodStart: String? = null,
    @SerialName("current_period_end") val currentPeriodEnd: String? = null,
    @SerialName("cancel_at_period_end") val cancelAtPeriodEnd: Boolean = false,
    @SerialName("provider_id") val providerId: String? = null,
    @SerialName("transcriptions_used") val transcriptionsUsed: Int = 0,
)

/** The answer of the `create-checkout-session` function. */
@Serializable
data class CheckoutSessionDto(
    val sessionId: String,
    val url: String,
)

/** The answer of the `manage-subscription` function. */
@Serializable
data class ManageSubscriptionResponseDto(
    val success: Boolean = true,
    val message: String = "",
)

/** A row of `payment_history`. */
@Serializable
data class PaymentHistoryDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    val amount: Double,
    val currency: String = "USD",
    val status: String,
    val description: String? = null,
    @SerialName("created_at") val createdAt: String,
)

/** The usage columns of `user_subscriptions` that the app updates. */
@Serializable
data class UsageStatsDto(
    @SerialName("transcriptions_used") val transcriptionsUsed: Int,
    @SerialName("minutes_used") val minutesUsed: Double,
    @SerialName("last_usage_update") val lastUsageUpdate: String,
)
