/*
 * Presents a back stack entry flow as a route-string flow; each collect wraps the downstream
 * collector in BackStackRouteCollector.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import moe.tlaster.precompose.navigation.BackStackEntry

public class BackStackRouteFlow(private val flow: Flow<BackStackEntry?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(BackStackRouteCollector(collector))
    }
}
