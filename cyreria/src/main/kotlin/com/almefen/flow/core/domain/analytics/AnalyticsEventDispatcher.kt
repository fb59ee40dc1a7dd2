package com.almefen.flow.core.domain.analytics

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Where the program reports analytics events. Reporting never waits: when the buffer is full
 * the event is dropped.
 */
class AnalyticsEventDispatcher {
    private val _events = MutableSharedFlow<AnalyticsEvent>(extraBufferCapacity = BUFFER_SIZE)
    val events: SharedFlow<AnalyticsEvent> = _events.asSharedFlow()

    fun trackEvent(event: AnalyticsEvent) {
        _events.tryEmit(event)
    }

    private companion object {
        const val BUFFER_SIZE = 64
    }
}
