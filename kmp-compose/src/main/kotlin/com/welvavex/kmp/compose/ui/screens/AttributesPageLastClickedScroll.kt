package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/**
 * Scroll to last clicked field on the page.
 */
internal class AttributesPageLastClickedScroll(
    private val pageScrollState: LazyListState,
    private val lastClickedItemIndex: MutableState<Int>
) {
    /**
     * Does scroll when called; -1 means no item was clicked.
     */
    suspend fun scroll() {
        // The -1 value means nothing was clicked, so no scroll happens and the list keeps its
        // position.
        if (lastClickedItemIndex.value != -1) {
            val errorFieldIndex = lastClickedItemIndex.value
            // This animates the move, and the call suspends until the scroll animation finishes.
            pageScrollState.animateScrollToItem(errorFieldIndex)
        }
    }
}
