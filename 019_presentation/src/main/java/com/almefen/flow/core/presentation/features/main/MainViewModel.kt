package com.almefen.flow.core.presentation.features.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.navigation.DeeplinkManager
import com.almefen.flow.core.presentation.navigation.Destination

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MainViewModel(
    private val errorReporter: ErrorReporter,
    private val deeplinkManager: DeeplinkManager,
) : ViewModel() {
    /**
     * There is no replay or buffer. An effect emitted while nothing collects is dropped, and emit
     * suspends until every active collector has received it.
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
    }

    private fun observeErrorDispatcher() {
        errorReporter.errors
            .onEach { error ->
                if (error == ProcessingError.MonthlyQuotaExceeded) {
                    _effect.emit(MainEffect.MonthlyQuotaExceeded)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Only Main destinations are taken here, and other destinations are left unconsumed. The event
     * is consumed before emit, because emit may suspend.
     */
    private fun observeDeeplinks() {
        deeplinkManager.event
            .filterNotNull()
            .filterIsInstance<Destination.Main>()
            .onEach { destination ->
                deeplinkManager.consume()
                _effect.emit(MainEffect.NavigateToDeeplink(destination))
            }
            .launchIn(viewModelScope)
    }
}
