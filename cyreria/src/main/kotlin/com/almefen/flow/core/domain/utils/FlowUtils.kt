package com.almefen.flow.core.domain.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.TimeSource

/**
 * Passes the first value at once and drops the values that follow it within [windowMillis], so a
 * burst (a double tap, say) acts once.
 */
fun <T> Flow<T>.debounceLeading(windowMillis: Long = 500L): Flow<T> = flow {
    var last: TimeSource.Monotonic.ValueTimeMark? = null
    collect { value ->
        val mark = last
        if (mark == null || mark.elapsedNow().inWholeMilliseconds >= windowMillis) {
            last = TimeSource.Monotonic.markNow()
            emit(value)
        }
    }
}
