/*
 * Animates the lazy list to the stored last-clicked index, and skips the scroll entirely when that
 * stored index is -1.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal suspend fun scrollToLastClickedItem(
    pageScrollState: LazyListState,
    lastClickedItemIndex: MutableState<Int>
) {
    if (lastClickedItemIndex.value != -1) {
        pageScrollState.animateScrollToItem(lastClickedItemIndex.value)
    }
}
