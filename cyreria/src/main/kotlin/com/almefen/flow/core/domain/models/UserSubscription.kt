package com.almefen.flow.core.domain.models

import com.almefen.flow.core.domain.utils.currentTimeMillis

/**
 * The user's subscription row; period bounds are epoch milliseconds.
 */
data class UserSubscription(
    val id: String,
    val userId: String,
    val planId: String,
    val status: SubscriptionStatus,
    val billingCycle: BillingCycle,
    val currentPeriodStart: Long?,
    val currentPeriodEnd: Long?,
    val cancelAtPeriodEnd: Boolean,
    val providerId: String?,
    val usageCurrentMonth: Int,
) {
    /** A canceled subscription still counts until the paid period ends. */
    val isPeriodStillActive: Boolean
        get() = currentPeriodEnd?.let { it > currentTimeMillis() } ?: false
}
