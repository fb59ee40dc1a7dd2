/*
 * Suspends while the grid animates back to its first item.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.lazy.grid.LazyGridState

internal suspend fun scrollToTop(scrollState: LazyGridState) {
    scrollState.animateScrollToItem(0)
}
