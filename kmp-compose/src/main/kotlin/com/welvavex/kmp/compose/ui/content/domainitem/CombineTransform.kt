/*
 * Adapts a six-argument suspend transform to an array of combined values and emits its result to
 * the collector, so the array needs at least six entries.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.FlowCollector

internal class CombineTransform(
    private val transform: suspend (Any?, Any?, Any?, Any?, Any?, Any?) -> Any?,
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, values: Array<Any?>) =
        transform(
            values[0],
            values[1],
            values[2],
            values[3],
            values[4],
            values[5],
        ).let { collector.emit(it) }
}
