/*
 * Adapts a suspend loader to an action type that takes a CoroutineScope, which is not used.
 */
package com.welvavex.kmp.compose.ui.map

import kotlinx.coroutines.CoroutineScope

class LoadMapLayersAction(
    private val loadMapLayers: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadMapLayers()
    }
}
