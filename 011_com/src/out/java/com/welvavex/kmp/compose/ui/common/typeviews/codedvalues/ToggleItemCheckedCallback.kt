/*
 * Handles a multi-select row's checkbox change by writing the new checked flag into the shared
 * display-item list and then refreshing the shared tri-state.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.runtime.MutableState
import androidx.compose.ui.state.ToggleableState

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

internal class ToggleItemCheckedCallback(
    private val originalDisplayItems: MutableState<List<BottomSheetChoiceListItemData>>,
    private val item: BottomSheetChoiceListItemData,
    private val triState: MutableState<ToggleableState>,
) : (Boolean) -> Unit {
    /**
     * With duplicate display names only the first match changes. With no match nothing is marked,
     * but the tri-state is still recomputed.
     */
    override fun invoke(isChecked: Boolean) {
        // Items are matched by display name, then the tri-state is recomputed from the full list
        originalDisplayItems.value.firstOrNull { it.displayName == item.displayName }?.checked =
            isChecked
        triState.value = updateTriState(originalDisplayItems.value)
    }
}
