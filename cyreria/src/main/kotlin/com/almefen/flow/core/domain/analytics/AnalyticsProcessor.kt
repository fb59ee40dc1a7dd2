package com.almefen.flow.core.domain.analytics

import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.UnknownError
import kotlinx.coroutines.flow.Flow

/**
 * Where reported analytics go: the dispatched [events], the [trackers] that receive them, and the
 * crash tracker for errors and crashes.
 */
class AnalyticsProcessor(
    dispatcher: AnalyticsEventDispatcher,
    val trackers: List<AnalyticsTracker>,
    private val crashTracker: CrashTracker,
) {
    val events: Flow<AnalyticsEvent> = dispatcher.events

    /** An error a screen reported; one that carries its cause is sent with that cause. */
    fun recordError(error: AppError) {
        crashTracker.captureException((error as? UnknownError)?.throwable ?: IllegalStateException(error.message))
    }

    fun recordCrash(throwable: Throwable, reason: String) {
        crashTracker.captureException(IllegalStateException(reason, throwable))
    }
}
