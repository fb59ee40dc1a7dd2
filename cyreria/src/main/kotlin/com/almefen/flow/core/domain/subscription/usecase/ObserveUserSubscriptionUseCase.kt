package com.almefen.flow.core.domain.subscription.usecase

import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.SubscriptionChanged
import com.almefen.flow.core.domain.events.UserLoggedIn
import com.almefen.flow.core.domain.models.UserSubscription
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * The user's subscription, read at once and again after each login or subscription change; null
 * when there is none or it cannot be read.
 */
class ObserveUserSubscriptionUseCase(
    private val subscriptionRepository: SubscriptionRepository,
    private val eventBus: EventBus,
) {
    operator fun invoke(): Flow<UserSubscription?> = eventBus.events
        .filter { it == SubscriptionChanged || it == UserLoggedIn }
        .map { }
        .onStart { emit(Unit) }
        .map { subscriptionRepository.getUserSubscription().getOrNull() }
}
