/*
 * Declares the subscription screen's state, the events the screen sends and the one-shot effects
 * it receives; the only logic is the two computed properties of SubscriptionState.
 */
package com.almefen.flow.core.presentation.features.subscription

import com.almefen.flow.core.domain.models.BillingCycle
import com.almefen.flow.core.domain.models.SubscriptionPlan
import com.almefen.flow.core.domain.models.SubscriptionStatus
import com.almefen.flow.core.domain.models.UserSubscription
import com.almefen.flow.core.domain.subscription.PaymentProviderOption
import com.almefen.flow.core.domain.values.AppError

/**
 * selectedBillingCycle starts as MONTHLY, so isPlanOrCycleChange compares against MONTHLY until a
 * cycle is chosen.
 */
data class SubscriptionState(
    val availablePlans: List<SubscriptionPlan> = emptyList(),
    val currentSubscription: UserSubscription? = null,
    val selectedPlan: SubscriptionPlan? = null,
    val selectedBillingCycle: BillingCycle = BillingCycle.MONTHLY,
    val isLoading: Boolean = false,
    val isProcessing: Boolean = false,
    val isWaitingForPayment: Boolean = false,
    val error: AppError? = null,
    val availableProviders: List<PaymentProviderOption> = emptyList(),
    val showProviderPicker: Boolean = false,
    val pendingPlanId: String? = null,
    val pendingBillingCycle: BillingCycle? = null,
) {
    /** ACTIVE and PAST_DUE are live; CANCELED stays live until the paid period ends. */
    val hasLiveSubscription: Boolean
        get() = currentSubscription?.let {
            // The when is used as an expression, so it must cover every SubscriptionStatus; adding
            // a status makes this fail to compile until it is mapped here. With no subscription,
            // the result is false.
            when (it.status) {
                SubscriptionStatus.ACTIVE, SubscriptionStatus.PAST_DUE -> true
                SubscriptionStatus.CANCELED -> it.isPeriodStillActive
                SubscriptionStatus.INACTIVE -> false
            }
        } ?: false

    /** The selection differs from the live subscription in plan or billing cycle. */
    val isPlanOrCycleChange: Boolean
        get() = currentSubscription?.let {
            // With a current subscription on MONTHLY, choosing the same plan id with YEARLY gives
            // true; no selected plan or no subscription gives false.
            selectedPlan != null && (selectedPlan.id != it.planId || selectedBillingCycle != it.billingCycle)
        } ?: false
}

sealed interface SubscriptionEvent {
    data object LoadPlans : SubscriptionEvent
    data class SelectPlan(val plan: SubscriptionPlan) : SubscriptionEvent
    data class SelectBillingCycle(val cycle: BillingCycle) : SubscriptionEvent
    data object UpgradeOrChangePlan : SubscriptionEvent
    data object CancelSubscription : SubscriptionEvent
    data object ReactivateSubscription : SubscriptionEvent
    data class HandlePaymentCallback(val sessionId: String, val providerId: String?) : SubscriptionEvent
    data class SelectProvider(val option: PaymentProviderOption) : SubscriptionEvent
    data object DismissProviderPicker : SubscriptionEvent
}

sealed interface SubscriptionEffect {
    data class ShowSuccess(val message: String) : SubscriptionEffect
    data object NavigateToCancelView : SubscriptionEffect
    data object PaymentCompleted : SubscriptionEffect
}
