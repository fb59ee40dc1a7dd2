/*
 * Reads the current first-error index from its state holder and passes it, with the list state, to
 * scrollToField, suspending until that call returns.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal suspend fun scrollToFirstErrorField(
    pageScrollState: LazyListState,
    indexOfFirstErrorField: MutableState<Int>
) {
    scrollToField(
        indexOfFirstErrorField = indexOfFirstErrorField.value,
        pageScrollState = pageScrollState
    )
}
