/*
 * Exposes an array of flows as one flow whose values come from passing the latest value of each
 * flow to a six-argument suspend transform.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class CombinedFlow<T, R>(
    private val flows: Array<Flow<T>>,
    private val transform: suspend (T, T, T, T, T, T) -> R,
) : Flow<R> {
    override suspend fun collect(collector: FlowCollector<R>) {
        // Emits nothing until every flow has emitted once. It reads indexes 0 to 5, so fewer than
        // six flows fail on collection.
        combine<Any?, R>(*flows) { values ->
            @Suppress("UNCHECKED_CAST")
            transform(
                values[0] as T,
                values[1] as T,
                values[2] as T,
                values[3] as T,
                values[4] as T,
                values[5] as T,
            )
        }.collect(collector)
    }
}
