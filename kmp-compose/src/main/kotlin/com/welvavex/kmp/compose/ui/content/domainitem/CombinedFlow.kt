/*
 * Combines the flows through the coroutines library's internal combine routine, using a per-flow
 * values array and the six-value transform; the suppressed visibility checks allow that internal
 * call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

internal class CombinedFlow(
    private val flows: Array<out Flow<*>>,
    private val transform: suspend (Any?, Any?, Any?, Any?, Any?, Any?) -> Any?,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val combineTransform = CombineTransform(transform)
        collector.combineInternal(flows, CombineArrayFactory(flows), combineTransform::invoke)
    }
}
