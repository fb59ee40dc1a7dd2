/*
 * Turns an item-to-key function into an index-to-key function over the given list.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

class ItemKeyAtIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
