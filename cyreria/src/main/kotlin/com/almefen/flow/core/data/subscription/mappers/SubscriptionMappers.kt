/*
 * Turns subscription DTOs, decoded from Supabase rows and function answers, into domain models.
 * Most fields copy straight across. The user-subscription mapper interprets its status and
 * billing-cycle strings, and timestamp strings become epoch millis through toTimeMillis.
 */
package com.almefen.flow.core.data.subscription.mappers

import com.almefen.flow.core.data.subscription.network.dto.CheckoutSessionDto
import com.almefen.flow.core.data.subscription.network.dto.PaymentHistoryDto
import com.almefen.flow.core.data.subscription.network.dto.SubscriptionPlanDto
import com.almefen.flow.core.data.subscription.network.dto.UserSubscriptionDto
import com.almefen.flow.core.domain.models.BillingCycle
import com.almefen.flow.core.domain.models.PaymentHistory
import com.almefen.flow.core.domain.models.SubscriptionPlan
import com.almefen.flow.core.domain.models.SubscriptionStatus
import com.almefen.flow.core.domain.models.UserSubscription
import com.almefen.flow.core.domain.subscription.repository.CheckoutSession
import com.almefen.flow.core.domain.utils.toTimeMillis

/**
 * Copied field for field; isActive is dropped here, so the domain plan cannot tell an inactive
 * plan apart from an active one.
 */
fun SubscriptionPlanDto.toDomain() = SubscriptionPlan(
    id = id,
    name = name,
    description = description,
    priceMonthly = priceMonthly,
    priceYearly = priceYearly,
    currency = currency,
    monthlyWordQuota = monthlyWordQuota,
    features = features,
)

/**
 * Statuses are matched without regard to case ("active", "past_due", "canceled"/"cancelled");
 * anything else counts as INACTIVE.
 */
fun UserSubscriptionDto.toDomain() = UserSubscription(
    id = id,
    userId = userId,
    planId = planId,
    status = when (status.lowercase()) {
        "active", "trialing" -> SubscriptionStatus.ACTIVE
        "past_due" -> SubscriptionStatus.PAST_DUE
        "canceled", "cancelled" -> SubscriptionStatus.CANCELED
        else -> SubscriptionStatus.INACTIVE
    },
    billingCycle = if (billingCycle.equals("yearly", ignoreCase = true)) BillingCycle.YEARLY else BillingCycle.MONTHLY,
    currentPeriodStart = currentPeriodStart?.toTimeMillis(),
    currentPeriodEnd = currentPeriodEnd?.toTimeMillis(),
    cancelAtPeriodEnd = cancelAtPeriodEnd,
    providerId = providerId,
    usageCurrentMonth = transcriptionsUsed,
)

/**
 * sessionId and url pass through unchanged; url is the checkout page the payment provider opens in
 * the browser.
 */
fun CheckoutSessionDto.toDomain() = CheckoutSession(sessionId = sessionId, url = url)

/**
 * status stays the raw server string, unlike the subscription status above, and createdAt is
 * required here, unlike the nullable period bounds.
 */
fun PaymentHistoryDto.toDomain() = PaymentHistory(
    id = id,
    userId = userId,
    amount = amount,
    currency = currency,
    status = status,
    description = description,
    createdAt = createdAt.toTimeMillis(),
)
