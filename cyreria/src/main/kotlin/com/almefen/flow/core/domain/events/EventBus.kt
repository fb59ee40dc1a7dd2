/*
 * Broadcasts app events to every collector of events through one shared flow, either
 * fire-and-forget on the IO context or by suspending the caller.
 */
package com.almefen.flow.core.domain.events

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class EventBus(
    private val coroutineContextProvider: CoroutineContextProvider
) {
    /**
     * Replay is zero, so events sent with no collector are lost; 64 extra slots let emit return
     * before slow collectors catch up.
     */
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 64)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    fun emit(event: Event) {
        CoroutineScope(coroutineContextProvider.io).launch {
            _events.emit(event)
        }
    }

    suspend fun emitSync(event: Event) {
        _events.emit(event)
    }
}
