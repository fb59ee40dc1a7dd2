/*
 * Adapts an item-based content-type function to the index-based form lazy lists use, by looking up
 * items[index].
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

class ContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<BottomSheetChoiceListItemData>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
