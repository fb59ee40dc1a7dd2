/*
 * Mirrors each emitted toggle value into a shared Compose state, logging every change before
 * writing it.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.FlowCollector

/** Collector for Welvavex Mobile Manager toggle changes. */
private class TmmToggleCollector(
    private val tmmEnabled: MutableState<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(useTMM: Boolean) {
        info("TMM: Welvavex Mobile manager toggled. useTMM: $useTMM")

        // Every emission overwrites the state, even when the value is unchanged.
        tmmEnabled.value = useTMM
    }
}
