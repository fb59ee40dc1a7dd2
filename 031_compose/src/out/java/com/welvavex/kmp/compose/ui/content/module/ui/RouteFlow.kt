/*
 * Turns a flow of back stack entries into a flow of their route strings, emitting null where an
 * entry or its route is null.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import moe.tlaster.precompose.navigation.BackStackEntry

class RouteFlow(private val source: Flow<BackStackEntry?>) : Flow<String?> {

    /**
     * Each collect starts a new collection of the source, wrapping the downstream collector in the
     * route-mapping adapter.
     */
    override suspend fun collect(collector: FlowCollector<String?>) =
        source.collect(RouteMapCollector(collector))

}
