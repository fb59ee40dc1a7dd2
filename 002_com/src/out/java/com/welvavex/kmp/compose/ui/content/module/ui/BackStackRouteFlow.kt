/*
 * Presents a flow of nullable backstack entries as a flow of route strings, converting each entry
 * through BackStackRouteCollector.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow of route strings derived from navigator backstack entries. */
internal class BackStackRouteFlow(
    private val upstream: Flow<moe.tlaster.precompose.navigation.BackStackEntry?>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect call collects upstream again through a new adapter, so no route is cached
        // between collectors.
        upstream.collect(BackStackRouteCollector<moe.tlaster.precompose.navigation.BackStackEntry?>(collector))
    }
}
