package com.almefen.flow.core.presentation.features.root.coordinator

import com.almefen.flow.core.domain.analytics.AnalyticsBroker
import com.almefen.flow.core.domain.analytics.AnalyticsProcessor
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.koin.core.annotation.Single

/**
 * Starts analytics for the app: the broker identifies the user to the processor's trackers and
 * forwards every dispatched event to them; reported errors and crashes go to the processor.
 */
@Single
class AnalyticsCoordinator(
    private val analyticsBroker: AnalyticsBroker,
    private val analyticsProcessor: AnalyticsProcessor,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
    contextProvider: CoroutineContextProvider,
) {
    private val scope = CoroutineScope(contextProvider.io + SupervisorJob())
    private val errorHandler = errorHandlingFactory.handler()

    fun onEvent(event: Event) {
        when (event) {
            Event.Initialize -> initialize()
            is Event.LogCrash -> analyticsProcessor.recordCrash(event.throwable, event.reason)
        }
    }

    private fun initialize() {
        scope.launch(errorHandler) {
            // Each event is sent with the user signed in when it comes (none while signed out).
            analyticsBroker.forward(analyticsProcessor.events, analyticsProcessor.trackers)
        }
        scope.launch(errorHandler) {
            errorReporter.errors.collect { analyticsProcessor.recordError(it) }
        }
    }

    fun cleanup() {
        scope.coroutineContext.cancelChildren()
    }

    sealed interface Event {
        data object Initialize : Event
        data class LogCrash(val throwable: Throwable, val reason: String) : Event
    }
}
