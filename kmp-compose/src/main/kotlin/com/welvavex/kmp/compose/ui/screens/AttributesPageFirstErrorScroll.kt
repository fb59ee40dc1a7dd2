package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/**
 * Scroll to the first field with error on the page.
 */
internal class AttributesPageFirstErrorScroll(
    private val pageScrollState: LazyListState,
    private val indexOfFirstErrorField: MutableState<Int>
) {
    /**
     * Does scroll when called.
     */
    suspend fun scroll() {
        // The value is read when scroll() runs, so changes made to the state after construction
        // are used.
        val errorFieldIndex = indexOfFirstErrorField.value
        scrollToField(errorFieldIndex, pageScrollState)
    }
}
