package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.BasemapItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** Filter that returns true while [scope] is active. */
internal class ActiveBasemapFilter(
    private val scope: CoroutineScope,
) : suspend (BasemapItem) -> Boolean {
    /**
     * The item itself is ignored, so every item is rejected once the scope is no longer active.
     */
    override suspend operator fun invoke(basemapItem: BasemapItem): Boolean =
        scope.isActive
}
