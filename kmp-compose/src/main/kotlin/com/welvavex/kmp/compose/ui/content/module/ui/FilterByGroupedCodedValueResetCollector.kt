/*
 * Runs the given reset callback once for each Unit collected from a flow.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import kotlinx.coroutines.flow.FlowCollector

internal class FilterByGroupedCodedValueResetCollector(
    private val onReset: () -> Unit,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onReset()
    }
}
