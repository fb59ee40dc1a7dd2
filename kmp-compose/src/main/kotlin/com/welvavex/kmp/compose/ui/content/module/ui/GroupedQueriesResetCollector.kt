/*
 * Forwards each collected Unit signal to the given onReset callback, once per emission.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import kotlinx.coroutines.flow.FlowCollector

internal class GroupedQueriesResetCollector(
    private val onReset: () -> Unit,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onReset()
    }
}
