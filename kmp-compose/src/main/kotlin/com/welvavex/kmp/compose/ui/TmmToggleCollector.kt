/*
 * Mirrors each emitted TMM toggle into a Compose state flag, logging the new value before the flag
 * changes.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.FlowCollector

private class TmmToggleCollector(
    private val tmmEnabled: MutableState<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(useTMM: Boolean) {
        info("TMM: Welvavex Mobile manager toggled. useTMM: $useTMM")
        tmmEnabled.value = useTMM
    }
}
