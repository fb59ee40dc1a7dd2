package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.BasemapItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Suspending predicate over a [BasemapItem] that ignores the item and reports whether [scope]
 * is still active.
 */
internal class BasemapActiveCheck(
    private val scope: CoroutineScope,
) : suspend (BasemapItem) -> Boolean {
    /**
     * The item is never read; the result turns false once scope is cancelled or completed.
     */
    override suspend fun invoke(item: BasemapItem): Boolean = scope.isActive
}
