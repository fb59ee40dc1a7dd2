/*
 * Copies each emitted timeout into a shared Compose state.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Collector for the [MainViewModel.getUserTimeoutFlow] emissions. */
internal class TimeoutSecondsCollector(private val timeoutSeconds: MutableState<Long>) :
    FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        // A null emission stores 0L rather than keeping the previous value.
        timeoutSeconds.value = value ?: 0L
    }
}
