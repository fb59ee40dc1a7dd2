package com.almefen.flow.core.data.subscription.repositories

import com.almefen.flow.core.data.subscription.mappers.toDomain
import com.almefen.flow.core.data.subscription.network.api.SubscriptionApi
import com.almefen.flow.core.domain.models.BillingCycle
import com.almefen.flow.core.domain.models.PaymentHistory
import com.almefen.flow.core.domain.models.SubscriptionPlan
import com.almefen.flow.core.domain.models.SubscriptionStatus
import com.almefen.flow.core.domain.models.UserSubscription
import com.almefen.flow.core.domain.subscription.repository.CheckoutSession
import com.almefen.flow.core.domain.subscription.repository.SubscriptionAction
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository

class DefaultSubscriptionRepository(
    private val subscriptionApi: SubscriptionApi
) : SubscriptionRepository {

    override suspend fun getAvailablePlans(): Result<List<SubscriptionPlan>> {
        return try {
            val planDtos = subscriptionApi.getAvailablePlans()
            // Mapping runs inside the try, so one DTO whose conversion throws fails the whole list
            // rather than being skipped.
            val plans = planDtos.map { it.toDomain() }
            Result.success(plans)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getUserSubscription(): Result<UserSubscription?> {
        return try {
            val subscriptionDto = subscriptionApi.getUserSubscription()
            // A null DTO means the user has no subscription, and the result is success(null)
            // rather than a failure.
            val subscription = subscriptionDto?.toDomain()
            Result.success(subscription)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun createCheckoutSession(
        planId: String,
        billingCycle: BillingCycle,
        successUrl: String,
        cancelUrl: String
    ): Result<CheckoutSession> {
        return try {

            val sessionDto = subscriptionApi.createCheckoutSession(planId, billingCycle, successUrl, cancelUrl)
            println("Kim session info: $sessionDto")
            Result.success(sessionDto.toDomain())
        } catch (e: Exception) {
            println("Kim session info failed: $e")

            Result.failure(e)
        }
    }

    override suspend fun cancelSubscription(): Result<Unit> {
        return try {
            // Success is reported only when the API call returns without throwing, and nothing in
            // its response is inspected.
            subscriptionApi.cancelSubscription()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun reactivateSubscription(): Result<Unit> {
        return try {
            subscriptionApi.reactivateSubscription()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun changePlan(planId: String, billingCycle: BillingCycle): Result<Unit> {
        return try {
            subscriptionApi.changePlan(planId, billingCycle)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getPaymentHistory(): Result<List<PaymentHistory>> {
        return try {
            val historyDtos = subscriptionApi.getPaymentHistory()
            val history = historyDtos.map { it.toDomain() }
            Result.success(history)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateUsageStats(transcriptionsUsed: Int, minutesUsed: Double): Result<Unit> {
        return try {
            // The counts are passed on unchanged, and no range check is made on them here.
            subscriptionApi.updateUsageStats(transcriptionsUsed, minutesUsed)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun canPerformAction(action: SubscriptionAction): Result<Boolean> {
        return try {
            // The subscription is fetched again rather than reused from getUserSubscription, so
            // each check costs one API call. An API error becomes a failure, not false.
            val subscriptionDto = subscriptionApi.getUserSubscription()
            val subscription = subscriptionDto?.toDomain()

            // Only the status is checked, and the action argument is never consulted. For example,
            // when no subscription is returned, the method yields success(false) and never reaches
            // the lines below.
            if (subscription == null || subscription.status != SubscriptionStatus.ACTIVE) {
                return Result.success(false)
            }

            // Usage limits are not checked; any active subscription may perform the action
            subscription.usageCurrentMonth

            Result.success(true)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
