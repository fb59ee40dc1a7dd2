package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.lazy.LazyListState

/**
 * Scroll to the field with error that is not part of display group.
 */
internal class AttributesPageNonDisplayGroupScroll(
    private val nonDisplayGroupErrorFieldScrollIndex: Int,
    private val pageScrollState: LazyListState,
) {
    /**
     * Does scroll when called.
     */
    suspend fun scroll() {
        // The index is fixed at construction, so scrolling to another field needs a new instance.
        scrollToField(nonDisplayGroupErrorFieldScrollIndex, pageScrollState)
    }
}
