/*
 * Animates a lazy grid back to its first item.
 */
package com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet

import androidx.compose.foundation.lazy.grid.LazyGridState

suspend fun scrollToFirstItem(scrollState: LazyGridState) {
    // Suspends until the animation finishes, so this must be called from a coroutine.
    scrollState.animateScrollToItem(0)
}
