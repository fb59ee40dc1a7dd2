/*
 * Backs the plans and billing page: refresh loads the current subscription and plan, then asks for
 * a word-usage sync. The usage shown comes only from the observed usage flow. initialize refreshes
 * on every call but starts its three long-running collectors once, guarded by initialized. One
 * copies usage into state, one syncs usage after each completed transcription, and one refreshes
 * on subscription changes from the event bus. All of them run in viewModelScope with the same
 * error handler.
 */
package com.almefen.flow.core.presentation.features.setting.pages.billing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.audio.usecase.ObserveWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.auth.entities.UserUsage
import com.almefen.flow.core.domain.events.Event
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.SubscriptionChanged
import com.almefen.flow.core.domain.models.SubscriptionPlan
import com.almefen.flow.core.domain.models.UserSubscription
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.onFailure
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.platform.audio.TranscriptionEvents
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Lets through the bus events after which the billing page must reload. */
class ObserveEventBusFilterCollector(
    private val downstream: FlowCollector<Event>,
) : FlowCollector<Event> {
    /**
     * Only SubscriptionChanged reaches downstream; every other event returns without emitting.
     */
    override suspend fun emit(value: Event) {
        if (value is SubscriptionChanged) downstream.emit(value)
    }
}

data class PlansAndBillingState(
    val currentPlan: SubscriptionPlan? = null,
    val subscription: UserSubscription? = null,
    val usage: UserUsage? = null,
    val isLoading: Boolean = false,
) {
    /** Words left this month including reward words; null until the usage is known. */
    val remainingWords: Int? get() = usage?.remainingWords
    /**
     * True while no plan is known, including before the first refresh: currentPlan null gives
     * isFreePlan true.
     */
    val isFreePlan: Boolean get() = currentPlan?.isFree ?: true
}

sealed interface PlansAndBillingEvent {
    data object Initialize : PlansAndBillingEvent
    data object Refresh : PlansAndBillingEvent
}

class PlansAndBillingViewModel(
    private val transcriptionEvents: TranscriptionEvents,
    private val getCurrentSubscriptionUseCase: GetCurrentSubscriptionUseCase,
    private val observeWordUsageUseCase: ObserveWordUsageUseCase,
    private val syncWordUsageUseCase: SyncWordUsageUseCase,
    private val eventBus: EventBus,
    private val errorReporter: ErrorReporter,
    errorHandlerFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(PlansAndBillingState())
    val state: StateFlow<PlansAndBillingState> = _state.asStateFlow()
    private val errorHandler = errorHandlerFactory.handler()
    /**
     * Never reset, so the collectors start once per view model, however often Initialize arrives.
     */
    private var initialized = false

    fun onEvent(event: PlansAndBillingEvent) {
        when (event) {
            PlansAndBillingEvent.Initialize -> initialize()
            PlansAndBillingEvent.Refresh -> refresh()
        }
    }

    private fun initialize() {
        // Runs before the guard, so every Initialize reloads the data, even the second one.
        refresh()
        if (initialized) return
        initialized = true
        viewModelScope.launch(errorHandler) {
            // The only place where usage is written into state.
            observeWordUsageUseCase().collect { usage -> _state.update { it.copy(usage = usage) } }
        }
        viewModelScope.launch(errorHandler) {
            // A finished dictation used words: fetch the server's count.
            transcriptionEvents.finalizeTranscriptionEvents
                .filterIsInstance<FinalizeTranscriptionEvent.Completed>()
                .collect { syncWordUsageUseCase().onFailure(errorReporter::report) }
        }
        viewModelScope.launch(errorHandler) {
            // Each event coming out of ObserveEventBusFilterFlow over the bus starts a full
            // refresh.
            ObserveEventBusFilterFlow(eventBus.events).collect { refresh() }
        }
    }

    private fun refresh() {
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoading = true) }
            when (val result = getCurrentSubscriptionUseCase()) {
                is Result.Success -> {
                    // Without a subscription the user is on the free plan.
                    val plan = result.data.currentPlan ?: result.data.plans.firstOrNull { it.isFree }
                    // With currentPlan null and a free plan in plans, that plan is shown; with no
                    // free plan, plan stays null and isFreePlan still reads true.
                    _state.update { it.copy(subscription = result.data.currentSubscription, currentPlan = plan) }
                }
                is Result.Failure -> errorReporter.report(result.error)
            }
            // The sync runs whatever the subscription call returned, and isLoading is cleared only
            // after both.
            syncWordUsageUseCase().onFailure(errorReporter::report)
            _state.update { it.copy(isLoading = false) }
        }
    }
}
