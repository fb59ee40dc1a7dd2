package com.almefen.flow.core.domain.values

/**
 * Plan and billing failures; the cases that carry an error keep the cause that stopped the call.
 */
sealed interface SubscriptionError : AppError {
    data object LoadFailed : SubscriptionError
    data object UserNotFound : SubscriptionError
    data class CheckoutFailed(val error: Throwable) : SubscriptionError
    data class PlanChangeFailed(val error: Throwable) : SubscriptionError
    data class CancellationFailed(val error: Throwable) : SubscriptionError
    data class ReactivationFailed(val error: Throwable) : SubscriptionError
}
