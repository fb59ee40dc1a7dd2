/*
 * Adapts an item-based content-type function to an index lookup over a fixed list.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

class ItemContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
