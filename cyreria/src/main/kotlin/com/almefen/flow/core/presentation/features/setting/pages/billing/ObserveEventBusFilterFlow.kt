/*
 * Wraps an upstream event flow so that every collection hands upstream's events to an
 * ObserveEventBusFilterCollector built around the caller's collector.
 */
package com.almefen.flow.core.presentation.features.setting.pages.billing

import com.almefen.flow.core.domain.events.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveEventBusFilterFlow(
    private val upstream: Flow<Event>,
) : Flow<Event> {
    override suspend fun collect(downstream: FlowCollector<Event>) {
        // A new collector is built per collect call, and this suspends until upstream finishes.
        upstream.collect(
            ObserveEventBusFilterCollector(
                downstream = downstream
            )
        )
    }
}
