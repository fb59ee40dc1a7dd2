/*
 * Adapts a string collector to take backstack entries, forwarding each entry's route string
 * downstream.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted [moe.tlaster.precompose.navigation.BackStackEntry] to its string route. */
internal class BackStackRouteCollector<T>(
    private val collector: FlowCollector<String?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null entry or null route forwards null; every value must be a BackStackEntry or null
        // for this cast.
        collector.emit((value as moe.tlaster.precompose.navigation.BackStackEntry?)?.route?.route)
    }
}
