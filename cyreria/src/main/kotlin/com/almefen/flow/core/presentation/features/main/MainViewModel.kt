/*
 * Drives the main screen: a single Initialize event starts several coroutines in viewModelScope
 * that feed one StateFlow of MainState and one SharedFlow of one-shot MainEffect values. Sync
 * status and the current plan name go into state, while quota-exceeded errors and main-area
 * deeplinks become effects. All of this work is tied to viewModelScope, so it stops when the view
 * model is cleared.
 */
package com.almefen.flow.core.presentation.features.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.SubscriptionChanged
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.domain.subscription.usecase.ObserveUserSubscriptionUseCase
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.navigation.DeeplinkManager
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.core.presentation.platform.observer.AppForegroundObserver

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(
    private val errorReporter: ErrorReporter,
    private val deeplinkManager: DeeplinkManager,
    private val appForegroundObserver: AppForegroundObserver,
    private val observeUserSubscriptionUseCase: ObserveUserSubscriptionUseCase,
    private val getCurrentSubscriptionUseCase: GetCurrentSubscriptionUseCase,
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val updateLocalConfigUseCase: UpdateLocalConfigUseCase,
    private val syncWordUsageUseCase: SyncWordUsageUseCase,
    private val syncUseCase: SyncUseCase,
    private val eventBus: EventBus,
) : ViewModel() {
    /**
     * Holds isSyncing and currentPlanName, and each change goes through update so it copies from
     * the latest value.
     */
    private val _state = MutableStateFlow(MainState())
    val state: StateFlow<MainState> = _state.asStateFlow()

    /**
     * With no replay and no buffer, an effect emitted while no collector is subscribed is dropped,
     * and when collectors are present, emit suspends until each of them has received it.
     */
    private val _effect = MutableSharedFlow<MainEffect>()
    val effect: SharedFlow<MainEffect> = _effect.asSharedFlow()

    fun onEvent(event: MainEvent) {
        when (event) {
            MainEvent.Initialize -> initialize()
        }
    }

    private fun initialize() {
        observeErrorDispatcher()
        observeDeeplinks()
        observeSubscription()
        // isSyncing is set before syncUseCase and cleared after it returns; if syncUseCase throws,
        // the reset is never reached.
        viewModelScope.launch {
            _state.update { it.copy(isSyncing = true) }
            syncUseCase()
            _state.update { it.copy(isSyncing = false) }
        }
        // Back in front: the word count may have changed on another device.
        appForegroundObserver.onForeground.onEach { syncWordUsageUseCase() }.launchIn(viewModelScope)
    }

    /** The plan name follows the user's subscription, and is read again when it changes. */
    private fun observeSubscription() {
        // Both sources are mapped to Unit because only the fact of a change matters, and onStart
        // adds one initial trigger so the name is loaded before any change arrives.
        merge(observeUserSubscriptionUseCase().map { }, eventBus.events.filterIsInstance<SubscriptionChanged>().map { })
            .onStart { emit(Unit) }
            .onEach {
                // If the subscription lookup yields no value, the state keeps its previous plan
                // name.
                val info = getCurrentSubscriptionUseCase().getOrNull() ?: return@onEach
                // With no current plan, the first free plan's name is shown, and if there is no
                // free plan either, the name becomes null.
                val plan = info.currentPlan ?: info.plans.firstOrNull { it.isFree }
                _state.update { it.copy(currentPlanName = plan?.name) }
            }
            .launchIn(viewModelScope)
    }

    private fun observeErrorDispatcher() {
        errorReporter.errors
            .onEach { error ->
                if (error == ProcessingError.MonthlyQuotaExceeded) {
                    // Only MonthlyQuotaExceeded produces an effect; every other reported error is
                    // ignored here.
                    _effect.emit(MainEffect.MonthlyQuotaExceeded)
                }
            }
            .launchIn(viewModelScope)
    }

    private fun observeDeeplinks() {
        // Nulls and destinations other than Destination.Main are skipped and not consumed here.
        deeplinkManager.event
            .filterNotNull()
            .filterIsInstance<Destination.Main>()
            .onEach { destination ->
                deeplinkManager.consume()
                // consume runs before the emit, so it happens even while emit is suspended waiting
                // for a collector.
                _effect.emit(MainEffect.NavigateToDeeplink(destination))
            }
            .launchIn(viewModelScope)
    }
}
