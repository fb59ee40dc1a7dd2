package com.almefen.flow.core.domain.models

/**
 * A plan as offered in the plans table; prices are in [currency] units per cycle.
 */
data class SubscriptionPlan(
    val id: String,
    val name: String,
    val description: String?,
    val priceMonthly: Double,
    val priceYearly: Double,
    val currency: String,
    val monthlyWordQuota: Int?,
    val features: List<String>,
) {
    val isFree: Boolean
        get() = priceMonthly == 0.0 && priceYearly == 0.0

    fun price(cycle: BillingCycle): Double = when (cycle) {
        BillingCycle.MONTHLY -> priceMonthly
        BillingCycle.YEARLY -> priceYearly
    }
}
