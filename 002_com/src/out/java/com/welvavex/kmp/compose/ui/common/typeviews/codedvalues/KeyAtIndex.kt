/*
 * Maps an index to a lazy-list key by applying key to items[index]; an index outside the list
 * throws.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

class KeyAtIndex(
    private val key: (Any?) -> Any,
    private val items: List<BottomSheetChoiceListItemData>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
