/*
 * Runs syncUseCase when the sign-in status turns to signed in, and again whenever a
 * SubscriptionChanged event arrives on the bus. It exposes isSyncing as a StateFlow for observers.
 * Both triggers are collected in one io scope backed by a SupervisorJob, and sync can also be
 * called directly.
 */
package com.almefen.flow.core.presentation.features.root.coordinator

import com.almefen.flow.core.domain.auth.usecases.GetAuthStatusUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.SubscriptionChanged
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Syncs the local data with the server when the user signs in and again when the subscription
 * changes; [isSyncing] is true while a sync runs.
 */
class SyncCoordinator(
    private val syncUseCase: SyncUseCase,
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val eventBus: EventBus,
    errorHandlingFactory: ErrorHandlingFactory,
    coroutineContextProvider: CoroutineContextProvider,
) {
    private val scope = CoroutineScope(coroutineContextProvider.io + SupervisorJob())
    private val errorHandler = errorHandlingFactory.handler()
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    /**
     * Each call starts its own pair of collectors, and cleanup cancels all of them.
     */
    fun initialize() {
        scope.launch(errorHandler) {
            // filter passes only true, so a sign-out never syncs. distinctUntilChanged stops a
            // repeated true from syncing again.
            getAuthStatusUseCase().distinctUntilChanged().filter { it }.collect { sync() }
        }
        scope.launch(errorHandler) {
            eventBus.events.filterIsInstance<SubscriptionChanged>().collect { sync() }
        }
    }

    suspend fun sync() {
        // The flag is reset in finally, so it returns to false even when syncUseCase throws. The
        // exception then leaves sync for the caller.
        _isSyncing.value = true
        try {
            syncUseCase()
        } finally {
            _isSyncing.value = false
        }
    }

    /**
     * cancelChildren stops the collectors but keeps the scope usable, so initialize can start them
     * again.
     */
    fun cleanup() {
        scope.coroutineContext.cancelChildren()
    }
}
