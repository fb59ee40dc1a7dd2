/*
 * Adapts a route-string collector so it can receive back stack entries, passing each entry's route
 * downstream.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import kotlinx.coroutines.flow.FlowCollector
import moe.tlaster.precompose.navigation.BackStackEntry

internal class BackStackRouteCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<BackStackEntry?> {
    override suspend fun emit(value: BackStackEntry?) {
        // A null entry or null route arrives downstream as null.
        collector.emit(value?.route?.route) // Emit only route
    }

}
