/*
 * Merges several count-map flows into one, emitting a new map whenever any source emits, once all
 * sources have emitted.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Internal flow that combines multiple maps of synced domain item counts.
 */
internal class ProjectListCombinedFlow(private val flowArray: Array<Flow<Map<String, Int>>>) : Flow<Map<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        combine(*flowArray) { maps ->
            val result = mutableMapOf<String, Int>()
            // Maps are applied in array order, so a key from a later flow overwrites the same key
            // from an earlier one.
            maps.forEach { result.putAll(it) }
            result
        }.collect(collector)
    }
}
