package com.almefen.flow.core.domain.subscription.usecase

import com.almefen.flow.core.domain.models.SubscriptionPlan
import com.almefen.flow.core.domain.models.UserSubscription
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.SubscriptionError

/**
 * The plans on offer with the user's subscription and its plan (null without a subscription).
 */
data class SubscriptionInfo(
    val plans: List<SubscriptionPlan>,
    val currentSubscription: UserSubscription?,
) {
    val currentPlan: SubscriptionPlan?
        get() = currentSubscription?.let { subscription -> plans.firstOrNull { it.id == subscription.planId } }
}

class GetCurrentSubscriptionUseCase(
    private val subscriptionRepository: SubscriptionRepository,
) {
    /** SubscriptionError.LoadFailed when either the plans or the subscription cannot be read. */
    suspend operator fun invoke(): Result<SubscriptionInfo> {
        val plans = subscriptionRepository.getAvailablePlans().getOrNull()
            ?: return Result.Failure(SubscriptionError.LoadFailed)
        val subscription = subscriptionRepository.getUserSubscription()
        if (subscription.isFailure) return Result.Failure(SubscriptionError.LoadFailed)
        return Result.Success(SubscriptionInfo(plans, subscription.getOrNull()))
    }
}
