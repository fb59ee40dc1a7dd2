/*
 * Applies a multi-select item's check toggle to the full item list, then recomputes the shared
 * tri-state from that list.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.runtime.MutableState
import androidx.compose.ui.state.ToggleableState
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

internal class ChoiceItemCheckedChange(
    private val originalDisplayItems: List<BottomSheetChoiceListItemData>,
    private val item: BottomSheetChoiceListItemData,
    private val triStateDelegate: MutableState<ToggleableState>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Only the first entry with the same displayName changes; if none matches, the tri-state
        // is still recomputed.
        originalDisplayItems
            .find { it.displayName == item.displayName }
            ?.checked = checked
        triStateDelegate.value = originalDisplayItems.updateTriState()
    }
}
